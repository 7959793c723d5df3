/*
 * Builds the rulesetmap attribute for Segments assets from the segment's rating ruleset map, since
 * that value is kept outside the normal attribute storage and needs its own conversion through
 * AssetUtil.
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
public class SegmentsReadStrategy extends AbstractSpecialAssetReadStrategy
		implements AssetDataReadStrategy {
	public static List<String> specialAttributes = Arrays
			.asList("rulesetmap");

	public SegmentsReadStrategy(ICS ics) {
		super(ics, "Segments", specialAttributes);
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data, IAsset asset, List<String> attributeNames) {
		// Skipped only when a non-null name list leaves out rulesetmap.
		if (null == attributeNames || attributeNames.contains("rulesetmap")) {
			_getRulesetMap(data, asset);
		}
		

	}

	private void _getRulesetMap(MutableAssetData data, IAsset asset) {
		// Assets that are not segments leave data unchanged.
		if (asset instanceof SegmentInstance) {
			SegmentInstance advCol = (SegmentInstance) asset;

			RulesetMap rulemap = advCol.getRatingRulesetMap();
			// Looks up the rulesetmap definition in the base class's Segments definition, so the
			// converted value carries its declared type.
			AttributeDef aDef = _findAttributeDef("Segments", _def
					.getAttributeDefs(), "rulesetmap");
			data.addAttributeData(AssetUtil
					.getAttributeDataFromRulesetMap(rulemap, aDef));
		}
	}

}
