/*
 * Manages rulesets: installs into a namespace, creates, updates, deletes and fetches ruleset text
 * by map identifier, and loads ruleset data and IOMRuleSet classes by ruleset ID. Every method
 * except deinstall and addReferenceQueryKeys declares AssetException.
 */
package com.zalralix.visitor.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.rules.interfaces.IOMRuleSet;

public interface IRuleManager {

    public void          install(String name_space) throws AssetException;
    public void          deinstall();

    /**
     * createRuleset and createTempRuleset take a RulesetMap and return a String; updateRuleset
     * also takes the previous map as old_map.
     */
    public String           createRuleset(String ruleset_name, RulesetMap map) throws AssetException;
    public String           createTempRuleset(String ruleset_text, RulesetMap map) throws AssetException;
    public void             deleteRuleset(String map) throws AssetException;
    public void             updateRuleset(String map, String ruleset_text, RulesetMap old_map) throws AssetException;
    public String           getRuleset(String map) throws AssetException;

    public IOMRuleSet           getTempRulesetClass(String ruleset_text) throws AssetException;

    public RulesetMap           getRulesetMap(String map) throws AssetException;
    public RulesetData          getRulesetData(String rulesetid ) throws AssetException;
    public RulesetDataMultiple  getRulesetDataMultiple(String idArray[]) throws AssetException;
    public IOMRuleSet           getRulesetClass(String ruleset_id) throws AssetException;
    public IOMRuleSet[]         getRulesetClasses(IQueryList qlist, String ruleset_id) throws AssetException;
    /**
     * buildReferenceQuery produces an IQuery for a ruleset ID and key array, and
     * addReferenceQueryKeys adds keys to a supplied ICacheKeys.
     */
    public IQuery               buildReferenceQuery(String rulesetid, String key[]) throws AssetException;
    public void                 addReferenceQueryKeys(ICacheKeys cache_keys);
}
