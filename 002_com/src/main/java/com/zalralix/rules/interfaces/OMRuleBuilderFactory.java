/*
 * Hands out IOMRuleBuilder instances backed by the builder package's RuleBuilder, so callers
 * depend only on the interface.
 */
package com.zalralix.rules.interfaces;

import com.zalralix.rules.builder.RuleBuilder;

//------------------------------------------------------------------------------
//class OMRuleBuilderFactory
//factory class for rule builder
//------------------------------------------------------------------------------
public class OMRuleBuilderFactory {

    /**
     * Private constructor prevents instantiation.
     */
    private OMRuleBuilderFactory()
    {
    }

    //--------------------------------------------------------------------------
    //method make
    //create an IOMRuleBuilder
    //Note: does _not_ set name and requires subsequent call to setName
    //--------------------------------------------------------------------------
    public static IOMRuleBuilder make( )
    {
         // Each call gives a fresh builder, so one rule's parts never leak into another's.
         return new RuleBuilder();
    }
}
