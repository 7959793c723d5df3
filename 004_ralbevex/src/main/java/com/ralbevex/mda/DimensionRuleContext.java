package com.ralbevex.mda;

import oracle.javatools.annotations.Exported;

/**
 * The working memory of a rule engine that a dimension set may use to filter assets: it holds
 * rule sets, rules and objects, and fires the rules over the objects.
 */
@Exported
public interface DimensionRuleContext {

	void init(DimensionSetInstance set);

	void setOwner(Object set);

	Object getOwner();

	void clear();

	void addRuleSet(DimensionRuleSet rules);

	void removeRuleSet(String name);

	DimensionRuleSet findRuleSet(String name);

	void addRule(DimensionRule rule);

	void removeRule(String name);

	DimensionRule findRule(String name);

	void addObject(DimensionRuleObject obj);

	void removeObject(String keyName);

	DimensionRuleObject findObject(String keyName);

	void changeObject(String keyName);

	void assertLogicalObject(DimensionRuleObject obj);

	void removeLogicalObject(String name);

	void fireRules();

	DimensionRule[] getAllRules();

	DimensionRuleSet[] getAllRuleSets();

	DimensionRuleObject[] getAllObjects();
}
