/*
 * A rule context: holds rule sets, rules and business objects, the latter either added from
 * outside or asserted by rules as logical objects. fireRules evaluates every rule in the order
 * added; a rule whose conditions hold runs its actions, any other its undo actions. Since rules
 * assert and retract logical objects that other rules test, the passes repeat until a pass
 * leaves the logical objects as they were, at most once more than there are rules.
 * changeObject evaluates only the rules that depend on the changed object.
 */
package com.zalralix.rules.engine;

import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMObject;
import com.zalralix.rules.interfaces.IOMRule;
import com.zalralix.rules.interfaces.IOMRuleSet;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Context implements IOMContext
{
    private Object owner = null;
    private final Map<String, IOMRuleSet> ruleSets = new LinkedHashMap<String, IOMRuleSet>();
    private final Map<String, IOMRule> rules = new LinkedHashMap<String, IOMRule>();
    private final Map<String, IOMObject> objects = new LinkedHashMap<String, IOMObject>();
    private final Map<String, IOMObject> logicalObjects = new LinkedHashMap<String, IOMObject>();

    public Context()
    {
    }

    public Object getOwner()
    {
        return owner;
    }

    public void setOwner(Object owner)
    {
        this.owner = owner;
    }

    public void clear()
    {
        ruleSets.clear();
        rules.clear();
        objects.clear();
        logicalObjects.clear();
    }

    public void addRuleSet(IOMRuleSet iomRuleSet)
    {
        ruleSets.put(iomRuleSet.getRuleSetName(), iomRuleSet);
        for (IOMRule rule : iomRuleSet.getRules())
            addRule(rule);
    }

    public void removeRuleSet(String name)
    {
        IOMRuleSet set = ruleSets.remove(name);
        if (set != null)
            for (IOMRule rule : set.getRules())
                removeRule(rule.getRuleName());
    }

    public IOMRuleSet findRuleSet(String name)
    {
        return ruleSets.get(name);
    }

    public void addRule(IOMRule iomRule)
    {
        iomRule.setContext(this);
        rules.put(iomRule.getRuleName(), iomRule);
    }

    public void removeRule(String name)
    {
        rules.remove(name);
    }

    public IOMRule findRule(String name)
    {
        return rules.get(name);
    }

    public void addObject(IOMObject iomObject)
    {
        iomObject.setContext(this);
        objects.put(iomObject.getInstanceKeyName(), iomObject);
    }

    public void removeObject(String name)
    {
        objects.remove(name);
    }

    public IOMObject findObject(String name)
    {
        IOMObject o = objects.get(name);
        return o != null ? o : logicalObjects.get(name);
    }

    /** Evaluates again the rules that depend on the changed object. */
    public void changeObject(String instanceKeyName)
    {
        for (IOMRule rule : getAllRules())
        {
            for (String key : rule.getObjectInstanceDependencies())
            {
                if (key.equals(instanceKeyName))
                {
                    evaluate(rule);
                    break;
                }
            }
        }
    }

    private static void evaluate(IOMRule rule)
    {
        if (rule.evaluateConditions())
            rule.executeActions();
        else
            rule.executeUndoActions();
    }

    public void assertLogicalObject(IOMObject iomObject)
    {
        iomObject.setContext(this);
        logicalObjects.put(iomObject.getInstanceKeyName(), iomObject);
    }

    public void removeLogicalObject(String name)
    {
        logicalObjects.remove(name);
    }

    public void fireRules()
    {
        IOMRule[] all = getAllRules();
        for (int pass = 0; pass <= all.length; pass++)
        {
            Set<String> before = new LinkedHashSet<String>(logicalObjects.keySet());
            for (IOMRule rule : all)
                evaluate(rule);
            if (before.equals(logicalObjects.keySet()))
                break;
        }
    }

    public IOMRule[] getAllRules()
    {
        return rules.values().toArray(new IOMRule[rules.size()]);
    }

    public IOMRuleSet[] getAllRuleSets()
    {
        return ruleSets.values().toArray(new IOMRuleSet[ruleSets.size()]);
    }

    public IOMObject[] getAllObjects()
    {
        Map<String, IOMObject> all = new LinkedHashMap<String, IOMObject>(logicalObjects);
        all.putAll(objects);
        return all.values().toArray(new IOMObject[all.size()]);
    }
}
