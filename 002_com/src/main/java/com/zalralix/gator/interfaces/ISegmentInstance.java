/*
 * A visitor segment asset: its rating ruleset map.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.visitor.interfaces.RulesetMap;

public interface ISegmentInstance
{
    RulesetMap getRatingRulesetMap();

    void setRatingRulesetMap(RulesetMap data);
}
