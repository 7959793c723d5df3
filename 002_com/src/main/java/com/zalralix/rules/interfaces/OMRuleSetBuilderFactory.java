/*
 * Hands out IOMRuleSetBuilder instances backed by RuleSetBuilder, keeping callers on the
 * interface.
 */
package com.zalralix.rules.interfaces;

import com.zalralix.rules.builder.RuleSetBuilder;

//------------------------------------------------------------------------------
//class OMRuleSetBuilderFactory
//factory for rule set builder class
//------------------------------------------------------------------------------
public class OMRuleSetBuilderFactory {

    /**
     * Private constructor prevents instantiation.
     */
    private OMRuleSetBuilderFactory()
    {
    }

    //--------------------------------------------------------------------------
    //method make
    //factory method
    //--------------------------------------------------------------------------
    public static IOMRuleSetBuilder make()
    {
        // Each call returns a new builder with no name, imports or rules.
        return new RuleSetBuilder();
    }
}
