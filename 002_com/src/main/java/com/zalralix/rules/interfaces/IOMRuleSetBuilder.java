/*
 * Collects a rule set's name, imports and rule builders, then renders them as Java source for a
 * package. The result is returned as a string, or written under a directory with a success flag.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMRuleSetBuilder
//Building set of rules in effect a rule set
//------------------------------------------------------------------------------
public interface IOMRuleSetBuilder
{
    void clear();

    void setName ( String ruleSetName );
    void addImport( String importName );

    void addRule ( IOMRuleBuilder ruleBuilder );

    String generateRuleSet( String ruleSetName, String packageName );

    boolean writeRuleSet( String directoryToWriteTo, String packageName ) ;
}
