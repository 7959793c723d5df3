/*
 * Collects RulesetData objects by id in a Hashtable and lets callers list the ids and fetch each
 * entry.
 */
package com.zalralix.visitor.interfaces;

import java.util.Enumeration;
import java.util.Hashtable;

public class RulesetDataMultiple {
    protected Hashtable hash = new Hashtable();

    /**
     * Adding an id that is already present replaces its entry, and a null id or null ruleset makes
     * Hashtable throw NullPointerException.
     */
    public void addRulesetData(String id, RulesetData ruleset) {
        hash.put(id, ruleset);
    }

    /**
     * Ids come back in Hashtable enumeration order, which is not the order they were added.
     */
    public String[] getRuleIDs() {
        String[] rval = new String[hash.size()];
        int i = 0;
        for (Enumeration enoom = hash.keys(); enoom.hasMoreElements(); i++) {
            rval[i] = (String) enoom.nextElement();
        }
        return rval;
    }

    public RulesetData getData(String id) {
        return (RulesetData) hash.get(id);
    }
}
