/*
 * A device group of the server as the plug-in shows it: its display name and the rule (the suffix
 * that marks template variants for the group; empty for Desktop).
 */
package com.ralbevex.csdt.valueobject.service;

public class DeviceGroup {

    private String displayName;

    private String rule;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
