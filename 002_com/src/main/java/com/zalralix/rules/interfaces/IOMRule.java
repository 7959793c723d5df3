/*
 * Contract that a context drives for one rule. The result of evaluateConditions chooses between
 * executeActions and executeUndoActions. getObjectInstanceDependencies names the object instances
 * whose changes concern the rule, so the context can build a short change-notification list rather
 * than re-checking every rule.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMRule
//rule specification
//------------------------------------------------------------------------------
public interface IOMRule {

    /**
     * Hands the rule the context whose fireRules will later call its evaluation and action
     * methods, so it must be set before the rule is fired.
     */
    void setContext ( IOMContext iomContext );
    //--------------------------------------------------------------------------
    //convenience method
    //used to retrieve rule name
    //--------------------------------------------------------------------------
    String getRuleName();

    //--------------------------------------------------------------------------
    //convenience method
    //used by context when a one entry 'change notification'
    //list should be calculated.
    //--------------------------------------------------------------------------
    String[] getObjectInstanceDependencies();

    //--------------------------------------------------------------------------
    //Evaluate all rule expressions.  If return value is true context will
    //call executeActions.  If return value is false, context will call
    //executeUndoActions.
    //--------------------------------------------------------------------------
    boolean evaluateConditions();

    //--------------------------------------------------------------------------
    //called only if evaluateConditions returned true
    //should contain all actions associated with rule
    //--------------------------------------------------------------------------
    void executeActions();

    //--------------------------------------------------------------------------
    //called only if evaluateConditions returned false
    //should contain all undo actions associated with rule
    //--------------------------------------------------------------------------
    void executeUndoActions();
}
