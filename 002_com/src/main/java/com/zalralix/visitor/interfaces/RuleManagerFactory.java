/*
 * Returns the IRuleManager cached in the ICS object store, and builds and caches a RuleManager
 * when the slot is empty or holds another type.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.rule.RuleManager;

public class RuleManagerFactory {

	private RuleManagerFactory() {
	}

	private static final String ruleManagerName = "_RULEMANAGER_";

	public static IRuleManager getRuleManager(ICS ics) throws AssetException {
		IRuleManager manager = null;
		Object x = ics.GetObj(ruleManagerName);
		if (x == null || !(x instanceof IRuleManager)) {
            // If construction throws, SetObj is never reached, so nothing is cached and a later
            // call tries to build the manager again.
            IRuleManager rm = new RuleManager(ics);
            x = rm;
            ics.SetObj(ruleManagerName, x);
		}
		manager = (IRuleManager) x;
		return manager;
	}
}
