/*
 * Fills the rulesetmap attribute of a segment asset when it is written. _getSpecialAttributes
 * names the one attribute that this class supplies, and _populateSpecialAttributes passes the
 * asset being written and the incoming data on to _populateRulesetMap.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.gator.segments.SegmentInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

/**
 * Write Strategy Implementation for Segment
 * 
 */
@Exported
public class SegmentsWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy {

    /**
     * The single attribute handled here instead of by the generic write path. The list comes from
     * Arrays.asList, so its size is fixed.
     */
    public static List<String> specialAttributes = Arrays.asList("rulesetmap");

    /**
     * Constructor
     * 
     * @param ics
     *            The ICS context
     */
    public SegmentsWriteStrategy(ICS ics) {
        super(ics);
    }

    @Override
    @Concealed
    protected List<String> _getSpecialAttributes() {
        return specialAttributes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_populateSpecialAttributes
     * (com.zalralix.xcelerate.interfaces.IAsset,
     * com.ralbevex.assetapi.data.AssetData)
     */
    @Override
    @Concealed
    protected void _populateSpecialAttributes(IAsset ret, AssetData data)
            throws AssetAccessException {
        // The asset must be a SegmentInstance; any other IAsset ends in a ClassCastException.
        _populateRulesetMap((SegmentInstance) ret, data);
    }

    /*
     * populates RulesetMap attribute
     */
    private void _populateRulesetMap(SegmentInstance instance, AssetData data) {

        // With no incoming data, the segment's existing ruleset map is left unchanged.
        if (null != data) {
            AttributeData d = data.getAttributeData("rulesetmap");
            instance.setRatingRulesetMap(AssetUtil
                    .getRulesetMapFromAttributeData(d));
        }
    }
}
