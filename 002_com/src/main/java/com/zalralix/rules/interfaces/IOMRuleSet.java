/*
 * Groups rules under a name, so a context can add, find and remove the whole set by that name and
 * fire its rules in the order getRules returns them.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMRuleSet
//Rule Set entity
//------------------------------------------------------------------------------
public interface IOMRuleSet
{
    /**
     * The owner is an untyped Object, so this interface places no constraint on what it refers to.
     */
    Object getOwner();
    void setOwner( Object owner );

    //--------------------------------------------------------------------------
    //Convenience method
    //in some cases it may be handy to be able to refer to rule
    //rule sets by name
    //--------------------------------------------------------------------------
    String getRuleSetName();

    //--------------------------------------------------------------------------
    //return array of rules contained in rule set.  The context
    //will iterate over the (ordered) list firing all the rules
    //in the list
    //Implementation should return an array at a higher level of
    //abstraction than this interface.
    //--------------------------------------------------------------------------
    IOMRule[] getRules();
}
