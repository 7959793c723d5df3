/*
 * Rule held as lists of exists and not-exists tests, asserts, conditions, actions and undo
 * actions, each with a clear-all method.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.util.Enumeration;

public interface IRule extends IRuleNamedObject {

    public void    clearAllExists();
    /**
     * Exists entries are removed by name alone; asserts are removed by their attribute and value
     * pair.
     */
    public void    addExists(String name, String attr, String value);
    public void    removeExists(String name);
    public IList   getAllExists();

    public void    clearAllNotExists();
    public void    addNotExists(String name);
    public void    removeNotExists(String name);
    public IList   getAllNotExists();

    public void    clearAllConditions();
    /**
     * Conditions, actions and undo actions are appended as SubString values and read back as an
     * Enumeration, with no per-item removal.
     */
    public void    appendCondition(SubString condition);
    public Enumeration getAllConditions();

    public void    clearAllAsserts();
    public void    addAssert(String attr, String value);
    public void    removeAssert(String attr, String value);
    public IList   getAllAsserts();

    public void    clearAllActions();
    public void    appendAction(SubString action);
    public Enumeration getAllActions();

    public void    clearAllUndoActions();
    public void    appendUndoAction(SubString action);
    public Enumeration getAllUndoActions();

}
