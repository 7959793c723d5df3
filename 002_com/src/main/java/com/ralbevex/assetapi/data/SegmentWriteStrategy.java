/*
 * Writes the rulesetmap attribute back onto a Segments asset by turning its AttributeData into a
 * RulesetMap with AssetUtil.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.gator.segments.SegmentInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class SegmentWriteStrategy extends
		AbstractSpecialAssetTypeWriteStrategy {
	public static List<String> specialAttributes = Arrays
			.asList("rulesetmap");

	public SegmentWriteStrategy(ICS ics) {
		super(ics);

	}

	@Override
	protected List<String> _getSpecialAttributes() {
		return specialAttributes;
	}

	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data)
			throws AssetAccessException {
		// Because of the cast, only SegmentInstance assets can be written here; others throw
		// ClassCastException.
		_populateRulesetMap((SegmentInstance) ret, data);

	}

	private void _populateRulesetMap(SegmentInstance instance,
			AssetData data) {
		// With non-null data, the rating ruleset map is always replaced, using whatever AssetUtil
		// builds when rulesetmap is absent and d is null.
		if (null != data) {
			AttributeData d = data.getAttributeData("rulesetmap");
			instance.setRatingRulesetMap(AssetUtil
					.getRulesetMapFromAttributeData(d));
		}
	}

}
