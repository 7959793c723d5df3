/*
 * Pairs a ruleset's XML text with its RulesetMap; both are set at construction and handed back as
 * stored, so changes made through the returned map are seen by every holder.
 */
package com.zalralix.visitor.interfaces;

public class RulesetData {
    protected String rulesetXML;
    protected RulesetMap rulesetMap;

    public RulesetData(String xml, RulesetMap map) {
        rulesetXML = xml;
        rulesetMap = map;
    }

    public String getRulesetXML() {
        return rulesetXML;
    }

    public RulesetMap getRulesetMap() {
        return rulesetMap;
    }
}
