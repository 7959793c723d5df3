/*
 * Writes recommendation (AdvCols) assets. Besides the columns written by the basic strategy, the
 * recommendable asset types, the selection ruleset map and the element asset are set on the
 * RelationshipInstance; an attribute missing from the data leaves its value as it was.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.gator.relationships.RelationshipInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;

final class AdvColsWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy {

	private static final List<String> thisSpecialAttributes = Arrays.asList("types", "selrulesetmap", "elementid");

	AdvColsWriteStrategy(ICS ics) {
		super(ics);
	}

	@Override
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException {
		RelationshipInstance rel = (RelationshipInstance) ret;
		AttributeData types = data.getAttributeData("types");
		if (null != types) {
			rel.clearAssetTypes();
			List<?> values = types.getDataAsList();
			if (null != values) {
				for (Object each : values) {
					rel.addAssetType(String.valueOf(each));
				}
			}
		}
		AttributeData map = data.getAttributeData("selrulesetmap");
		if (null != map) {
			rel.setSelectionRulesetMap(AssetUtil.getRulesetMapFromAttributeData(map));
		}
		AttributeData element = data.getAttributeData("elementid");
		if (null != element) {
			Object value = element.getData();
			rel.setElementAsset(null == value ? null : value instanceof AssetId ? String.valueOf(((AssetId) value)
					.getId()) : String.valueOf(value));
		}
	}
}
