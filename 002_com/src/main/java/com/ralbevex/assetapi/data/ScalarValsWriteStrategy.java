/*
 * Writes the ScalarVals special attributes back onto a ScalarDatumInstance: the Values list of
 * maps becomes a one-column constraint-value list, and the attrname AssetId is stored as its
 * numeric id string.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.scalardatums.ScalarDatumInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ScalarValsWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy {
	private static List<String> thisSpecialAttributes = Arrays.asList(
			"Values", "attrname");

	public ScalarValsWriteStrategy(ICS ics) {
		super(ics);

	}

	@Override
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data)
			throws AssetAccessException {
		// Both setters cast to ScalarDatumInstance, so any other IAsset type throws
		// ClassCastException.
		_populateArguments((ScalarDatumInstance) ret, data);

		_populateAttrname((ScalarDatumInstance) ret, data);
	}

	private void _populateAttrname(ScalarDatumInstance instance,
			AssetData data) throws AssetAccessException {
		if (null != data) {
			AttributeData attrData = data.getAttributeData("attrname");
			// An absent attrname leaves the field untouched; present with null data clears it;
			// otherwise an AssetId with id 42 is stored as "42".
			if (attrData != null) {
				String id = attrData.getData() == null ? null
						: String
								.valueOf(((AssetId) attrData.getData())
										.getId());

				instance.set("attrname", id);
			}
		}

	}

	private void _populateArguments(ScalarDatumInstance instance,
			AssetData data) throws AssetAccessException {
		if (null != data) {
			ListObject object = new ListObject();
			object.setColumns("value");

			AttributeData lvaluesData = data.getAttributeData("Values");

			if (lvaluesData != null) {
				List<Map<String, AttributeData>> lists = data.getAttributeData(
						"Values").getDataAsList();
				// Each map must hold a value entry, and rows are appended in list order.
				for (Map<String, AttributeData> l : lists) {
					String value = (String) l.get("value").getData();
					object.startNewRow();
					object.setColumnValue("value", value);
				}
			}

			// Runs whenever data is non-null, so missing Values replaces the constraint values
			// with an empty list rather than leaving them as they were.
			try {
				instance.setConstraintValues(object.getList());
			} catch (NoSuchFieldException e) {
				throw new AssetAccessException(e);
			}

		}
	}

}
