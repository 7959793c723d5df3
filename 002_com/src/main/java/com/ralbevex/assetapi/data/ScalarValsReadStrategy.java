/*
 * Reads the two ScalarVals attributes that are not stored as ordinary attributes: attrname, kept
 * on the asset as an id string, and Values, the asset's list of constraint values. The base class
 * calls retrieveSpecialAttributes with the requested names. Each reader turns the
 * ScalarDatumInstance data into AttributeData against the matching attribute definition.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.gator.scalardatums.ScalarDatumInstance;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScalarValsReadStrategy extends AbstractSpecialAssetReadStrategy
		implements AssetDataReadStrategy {
	private static List<String> thisSpecialAttributes = Arrays.asList(
			"Values", "attrname");

	public ScalarValsReadStrategy(ICS ics) {
		super(ics, "ScalarVals", thisSpecialAttributes);
	}

	@Override
	/**
	  * Reads the Values and attrname attributes when they are requested.
	 */
	protected void retrieveSpecialAttributes(MutableAssetData data,
			IAsset asset, List<String> attributeNames) {
		// A null name list means every special attribute is wanted, so both readers run.
		if (null == attributeNames || attributeNames.contains("Values")) {
			_getArguments(data, asset);
		}
		if (null == attributeNames || attributeNames.contains("attrname")) {
			_getAttrName(data, asset);
		}
	}

	private void _getAttrName(MutableAssetData data, IAsset asset) {
		ScalarDatumInstance temp = null;
		if (asset instanceof ScalarDatumInstance) {
			temp = (ScalarDatumInstance) asset;
			String att = temp.get("attrname");
			// The id string is parsed to a long and wrapped as an AssetId of type ScalarVals; a
			// missing value adds no attrname attribute at all.
			if (Utilities.goodString(att)) {
				AssetId aid = new AssetIdImpl("ScalarVals", Long
						.parseLong(att));
				AttributeDef aDef = _findAttributeDef("ScalarVals", _def
						.getAttributeDefs(), "attrname");
				AttributeData d = new AttributeDataImpl(aDef, aDef.getName(),
						aDef.getType(), aid);
				data.addAttributeData(d);
			}
		}
	}

	private void _getArguments(MutableAssetData data, IAsset asset) {
		ScalarDatumInstance temp = null;
		if (asset instanceof ScalarDatumInstance) {
			temp = (ScalarDatumInstance) asset;
			IList lists = temp.getConstraintValues();
			List<Map<String, AttributeData>> mList = new ArrayList<Map<String, AttributeData>>();
			AttributeDef aDef = null;
			aDef = _findAttributeDef("ScalarVals", _def.getAttributeDefs(),
					"Values");
			// 1st we need to create the sub-attributedata list
			// to be added to the values attributedata
			AttributeDef valueDef = (AttributeDef) aDef.getProperties()
					.getDataMap().get("value");
			// Each row's value column becomes a one-entry map keyed by the value sub-definition's
			// name, so rows a and b give two maps holding a and b; a row missing the column is
			// logged and skipped.
			if (null != lists && lists.hasData()) {
				for (int i = 1; i <= lists.numRows(); i++) {
					try {
						lists.moveTo(i);
						Map<String, AttributeData> m = new HashMap<String, AttributeData>();
						String name = lists.getValue("value");
						m.put(valueDef.getName(), new AttributeDataImpl(
								valueDef, valueDef.getName(), valueDef
										.getType(), name));
						mList.add(m);
					} catch (NoSuchFieldException e) {
						_logger.error(e);
					}
				}
			}
			// Added even when there are no rows, as an empty list, so Values is always present for
			// a ScalarDatumInstance.
			AttributeData d = new AttributeDataImpl(aDef, aDef.getName(), aDef
					.getType(), mList);
			data.addAttributeData(d);
		}
	}

}
