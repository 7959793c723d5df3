/*
 * Reads DimensionSet assets: the base class handles the standard attributes, and this class adds
 * the EnabledDimension attribute. The base class is given the special-attribute list, and it calls
 * retrieveSpecialAttributes to fill in that attribute when it is asked for.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.xcelerate.common.DimSetEnabledDimensionValues;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

@Exported
public class DimensionSetReadStrategy extends AbstractSpecialAssetReadStrategy
		implements AssetDataReadStrategy {

	private static List<String> thisSpecialAttributes = Arrays.asList(
			"EnabledDimension");

	/**
	 * Static initializers run in textual order, so thisSpecialAttributes is already set when the
	 * block below copies it into this union.
	 */
	private static List<String> allAttributes = new ArrayList<String>();
	static {
		allAttributes.addAll(BasicAssetDataReadStrategy.basicStandAttributes);
		allAttributes.addAll(thisSpecialAttributes);
	}
	
	public DimensionSetReadStrategy(ICS ics) {
		super(ics, "DimensionSet", thisSpecialAttributes);
	}
	
	/**
	 * A null list means all attributes and returns true; otherwise the result is true only if
	 * every requested name is a basic standard attribute or EnabledDimension.
	 */
	@Concealed
	protected boolean _allStandardAttributes(List<String> attributeNames){
		boolean ret =  true;
		if (null != attributeNames) {
			ret = allAttributes.containsAll(attributeNames);
		}
		return ret;
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data,
			IAsset asset, List<String> attributeNames) {
		// A null attribute list counts as a request for everything, so the attribute is added then
		// too.
		if (null == attributeNames || attributeNames.contains("EnabledDimension") ){
			_getEnabledDims(data, asset);
		}
	}

	/**
	 * Stores the AssetId of each enabled dimension, in collection order, as one list value under
	 * the attribute definition from DimSetEnabledDimensionValues.
	 */
	private void _getEnabledDims(MutableAssetData data, IAsset asset) {
		DimensionSetInstance instance = (DimensionSetInstance)asset;
		Collection<Dimension> dims = instance.getEnabledDimensions();
		AttributeDef def = DimSetEnabledDimensionValues.getAttributeDef();
		List<AssetId> aidList = new ArrayList<AssetId>();
		for (Dimension dim : dims) {
			aidList.add(dim.getId());
		}
		data.addAttributeData(new AttributeDataImpl(def, def.getName(), def.getType(), aidList));
	}
}
