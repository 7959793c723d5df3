/*
 * Supplies the rulesetmap attribute of Segments assets, which is not read as an ordinary
 * attribute, by converting the segment's rating ruleset map into AttributeData through AssetUtil.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.gator.segments.SegmentInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class SegmentReadStrategy extends AbstractSpecialAssetReadStrategy
		implements AssetDataReadStrategy {
	public static List<String> specialAttributes = Arrays
			.asList("rulesetmap");

	public SegmentReadStrategy(ICS ics) {
		super(ics, "Segments", specialAttributes);
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data, IAsset asset, List<String> attributeNames) {
		// A null name list means all special attributes, so the ruleset map is read.
		if (null == attributeNames || attributeNames.contains("rulesetmap")) {
			_getRulesetMap(data, asset);
		}
		

	}

	private void _getRulesetMap(MutableAssetData data, IAsset asset) {
		// Assets that are not a SegmentInstance contribute no rulesetmap attribute.
		if (asset instanceof SegmentInstance) {
			SegmentInstance advCol = (SegmentInstance) asset;

			RulesetMap rulemap = advCol.getRatingRulesetMap();
			// The definition comes from the Segments definition held by the base class, so the
			// AttributeData carries the declared rulesetmap type.
			AttributeDef aDef = _findAttributeDef("Segments", _def
					.getAttributeDefs(), "rulesetmap");
			data.addAttributeData(AssetUtil
					.getAttributeDataFromRulesetMap(rulemap, aDef));
		}
	}

}
