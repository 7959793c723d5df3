/*
 * Ruleset definition with an XML encoding, name/value dependencies, appended imports and a
 * collection of rules looked up by name. fromXML loads it from XML text with an ICS and returns a
 * String; toXML writes it back.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

/**
 * Interface class to a AldeNo Rules (<EM>FTRules</EM>) {@link com.zalralix.basic.interfaces.IAsset IAsset}: <I>OMRuleDefinition</I>.
 */
public interface IRuleSetDef extends IRuleNamedObject {

    public String  getEncoding();
    public void    setEncoding(String xmlencoding);

    public void    clearAllDependencies();
    public void    addDependency(String name, String value);
    public void    removeDependency(String name, String value);
    public IList   getAllDependencies();

    public void   clearAllRules();
    /**
     * Rules are fetched and removed by name; getAllRules returns an array while getRulesList
     * returns an IList.
     */
    public IRule  getRule(String name);
    public void   addRule(IRule rule);
    public IRule[] getAllRules();
    public void   removeRule(String name);
    public IList  getRulesList();
    public void   clearAllImports();
    public void   appendImport(String name);
    public IList  getAllImports();

/**
 * Parse a {@link com.zalralix.basic.interfaces.IAsset IAsset}: <I>OMRuleDefinition</I> from XML text.
 */
    public String fromXML(String ruleset, ICS ics);

/**
 * Export a {@link com.zalralix.basic.interfaces.IAsset IAsset}: <I>OMRuleDefinition</I> to XML text.
 */
    public String toXML();

}
