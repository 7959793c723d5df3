/*
 * Declares a rule-engine context with an owner and name-keyed registries of rule sets, rules and
 * business objects. It adds change notification by instance key, assertion and removal of logical
 * objects, and fireRules to run the rules held.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMContext
//context
//------------------------------------------------------------------------------
public interface IOMContext
{
    Object getOwner();
    void setOwner( Object owner );

    void clear();

    void addRuleSet( IOMRuleSet iomRuleSet );
    void removeRuleSet( String name );
    IOMRuleSet findRuleSet( String name );

    void addRule( IOMRule iomRule );
    void removeRule( String name );
    IOMRule findRule( String name );

    void addObject( IOMObject iomObject );
    void removeObject( String name );
    IOMObject findObject( String name );
    void changeObject( String instanceKeyName );

    void assertLogicalObject( IOMObject iomObject );
    void removeLogicalObject( String name );

    void fireRules();

    IOMRule [] getAllRules();
    IOMRuleSet [] getAllRuleSets();
    IOMObject [] getAllObjects();
}
