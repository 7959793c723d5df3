/*
 * Creates a new RuleSetDef on every call and returns it as an IRuleSetDef, so each caller gets its
 * own instance.
 */
package com.zalralix.visitor.interfaces;

import com.zalralix.visitor.rule.RuleSetDef;

public class RuleSetDefFactory {

	private RuleSetDefFactory() {
	}

	/**
	 * Static method for creating a IRuleSetDef object.
	 * 
	 * @return IRuleSetDef - the newly created IRuleSetDef object
	 */
	public static IRuleSetDef make() {
        return new RuleSetDef();
    }

}
