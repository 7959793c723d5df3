/*
 * Thin wrapper over a rule context made by OMContextFactory and owned by the given VisitorContext.
 * Rule sets and objects are added to the context, and firerules runs the rules over them.
 */
package com.zalralix.visitor.rule;

import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMObject;
import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.rules.interfaces.OMContextFactory;
import com.zalralix.visitor.objects.VisitorContext;

public class RuleEngine
{
  private IOMContext context_;

  public RuleEngine(VisitorContext vc)
  {
    this.context_ = null;
    this.context_ = OMContextFactory.make();
    this.context_.setOwner(vc);
  }

  public Object findObject(String key)
  {
    return this.context_.findObject(key);
  }

  public void loadRules(RuleSet rs)
  {
    this.context_.addRuleSet(rs.getRuleSet());
  }

  /**
   * Removal goes by the rule set's name.
   */
  public void removeRules(RuleSet rs) {
    this.context_.removeRuleSet(rs.getRuleSet().getRuleSetName());
  }

  public void firerules() {
    this.context_.fireRules();
  }

  public void addobject(Object o) {
    this.context_.addObject((IOMObject)o);
  }

  /**
   * Arguments must be IOMObject instances. The context finds them by instance key name, so update
   * and removal act on the object added under that key.
   */
  public void updateobject(Object o) {
    this.context_.changeObject(((IOMObject)o).getInstanceKeyName());
  }

  public void removeobject(Object o) {
    this.context_.removeObject(((IOMObject)o).getInstanceKeyName());
  }

  public IOMObject[] getAllObjects() {
    return this.context_.getAllObjects();
  }

  public IOMRuleSet[] getAllRuleSets() {
    return this.context_.getAllRuleSets();
  }

  public void empty() {
    this.context_.clear();
  }
}
