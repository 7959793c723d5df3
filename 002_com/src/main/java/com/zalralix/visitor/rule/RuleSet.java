/*
 * Wraps a generated IOMRuleSet as a context object whose ID is the rule set's name. Persistence
 * stores only the rule set's class name. Reading it back loads that class through RuleClassFactory
 * and creates a new instance with its no-argument constructor.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.visitor.objects.ContextObject;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class RuleSet extends ContextObject
{
  private String ruleClassName_ = null;

  private IOMRuleSet ruleSet_ = null;
  /**
   * Transient and false by default. serializeIn sets it, and only persistent rule sets write
   * anything in serializeOut.
   */
  private transient boolean isPersistent_;

  public RuleSet()
  {
    this.isPersistent_ = false;
  }

  public RuleSet(IOMRuleSet ruleSet, ICS ics)
  {
    this.isPersistent_ = false;

    this.ruleSet_ = ruleSet;
    this.ruleSet_.setOwner(this);
    this.ruleClassName_ = ruleSet.getClass().getName();
    setID(ruleSet.getRuleSetName());
    setICS(ics);
  }

  /**
   * A null name returns true and leaves the current rule set unchanged. A failed load, a failed
   * instantiation or a class that is not an IOMRuleSet is logged and returns false.
   */
  public boolean loadClassName(String className)
  {
    if (className != null)
      try {
        Class cls = RuleClassFactory.loadRuleClass(
          getICS(), className);
        Object instance = cls.newInstance();

        if (!(instance instanceof IOMRuleSet)) {
          this.mLog.error("Loaded ruleset class " + className + 
            " is not of type IOMRuleSet");
          return false;
        }

        this.ruleSet_ = ((IOMRuleSet)instance);
        this.ruleSet_.setOwner(this);

        setID(this.ruleSet_.getRuleSetName());

        this.ruleClassName_ = className;

        return true;
      }
      catch (Exception e) {
        this.mLog.error("Couldn't instantiate class: " + className, e);
        return false;
      }
    else {
      return true;
    }
  }

  public String getClassName() {
    return this.ruleClassName_;
  }

  public boolean isPersistent() {
    return this.isPersistent_;
  }

  public void setPersistent(boolean isPersistent) {
    this.isPersistent_ = isPersistent;
  }

  public IOMRuleSet getRuleSet() {
    return this.ruleSet_;
  }

  @Override
  public boolean serializeIn(InputStream in)
  {
    boolean aOkay = false;

    if (this.mICS != null) {
      try {
        ObjectInput oIn = new ObjectInputStream(in);
        // Marked persistent before loading, so a rule set read from storage is written out again
        // later, even if loading fails.
        this.isPersistent_ = true;

        aOkay = loadClassName((String)oIn.readObject());
      }
      catch (Exception e) {
        this.mICS.SetErrno(-100);
        this.mLog.error("Ruleset materialize failed: " + 
          e.getMessage(), e);
      }
    }
    else throw new IllegalStateException(
        "No ICS context set for object");

    return aOkay;
  }

  @Override
  public boolean serializeOut(OutputStream out)
  {
    // Non-persistent rule sets report success without writing anything.
    if (!this.isPersistent_)
    {
      return true;
    }

    boolean aOkay = false;

    if (this.mICS != null) {
      try {
        ObjectOutput oOut = new ObjectOutputStream(out);

        // Only the class name is written, so none of the rule set's own state is saved.
        oOut.writeObject(this.ruleClassName_);
        oOut.flush();
        aOkay = true;
      }
      catch (Exception e) {
        this.mICS.SetErrno(-100);
        this.mLog.error("Ruleset serialize failed: " + 
          e.getMessage(), e);
      }
    }
    else throw new IllegalStateException(
        "No ICS context set for object");

    return aOkay;
  }
}
