/*
 * Creates a fresh Rule on each call and returns it as an IRule; nothing is cached or shared
 * between callers.
 */
package com.zalralix.visitor.interfaces;

import com.zalralix.visitor.rule.Rule;

public class RuleFactory {

	private RuleFactory() {
	}

	/**
	 * Static method for creating a IRule object.
	 * 
	 * @return IRule - the newly created IRule object
	 */
	public static IRule make() {
        return new Rule();
    }

}
