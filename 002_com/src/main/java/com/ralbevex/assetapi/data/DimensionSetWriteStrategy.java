/*
 * Writes the EnabledDimension attribute of a DimensionSet asset. The base class learns the special
 * names from _getSpecialAttributes and calls _populateSpecialAttributes with the asset being
 * written.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

@Exported
public class DimensionSetWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy {
	
	private static List<String> thisSpecialAttributes = Arrays.asList("EnabledDimension");
	
	public DimensionSetWriteStrategy(ICS ics) {
		super(ics);
	}

	@Override
	@Concealed
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	@Override
	@Concealed
	protected void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException {
		_populateEnabledDims((DimensionSetInstance)ret, data);	
	}
	
	/**
	 * A missing attribute or a null list still calls setEnabledDimensions, with an empty list.
	 * Each id is loaded as a Dimension through the inherited _ics, and its id field is set back to
	 * the requested id before the dimension is added.
	 */
	private void _populateEnabledDims(DimensionSetInstance instance, AssetData data) {
		AttributeData d = data.getAttributeData("EnabledDimension");
		List<Dimension> dimList = new ArrayList<Dimension>();
		if (null != d) {
			List<AssetId> assetids = d.getDataAsList();
			if (null != assetids) {
				for (AssetId aid : assetids) {
					IAsset dim = (IAsset)DimensionAssetInstance.Load(_ics, Long.valueOf(aid.getId()), null, false, "Dimension");
					dim.Set("id", Long.valueOf(aid.getId()));
					dimList.add((Dimension)dim);
				}
			}
		}
		instance.setEnabledDimensions(dimList);
	}	
}
