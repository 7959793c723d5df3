/*
 * Holds the parts of one rule: exists entries keyed by object ID, not-exists IDs, asserts keyed by
 * class and key, and ordered lists of condition, action and undo-action fragments. The list
 * getters copy hashtable contents into string lists, whose row order follows Hashtable enumeration
 * rather than insertion order. Fragments keep their append order and are enumerated directly from
 * the stored vectors.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.visitor.interfaces.IRule;
import com.zalralix.visitor.interfaces.SubString;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Primary object that makes up a RuleSet.
 *
 * @see IRule
 */
public class Rule extends AbstractRuleNamedObject implements IRule {
    private Hashtable exists = new Hashtable();
    private Hashtable notexists = new Hashtable();
    private Hashtable asserts = new Hashtable();
    private Vector conditions = new Vector();
    private Vector actions = new Vector();
    private Vector undoactions = new Vector();

    public Rule(){}

    public Rule(String name){
	super(name);
    }

    public void clearAllExists() {
	exists.clear();
    }

    public void addExists(String objectID, String className, String varName) {
	// A second entry for the same objectID replaces the first.
	exists.put(objectID, new ExistsElement(objectID, className, varName));
    }

    public void removeExists(String objectID) {
	exists.remove(objectID);
    }

    public IList getAllExists() {
	TripleStringList tsl = new TripleStringList(exists.size(), "id", "class", "name");
	int i = 0;
	for(Enumeration enoom = exists.elements(); enoom.hasMoreElements();){
	    ExistsElement ee = (ExistsElement)enoom.nextElement();
	    tsl.setRow(i++, ee.getObjectName(), ee.getClassName(), ee.getVarName());
	}
	return tsl;
    }

    public void clearAllNotExists() {
	notexists.clear();
    }

    public void addNotExists(String objectID) {
	// Stored as its own value, so duplicate IDs collapse to one row.
	notexists.put(objectID, objectID);
    }

    public void removeNotExists(String objectID) {
	notexists.remove(objectID);
    }

    public IList getAllNotExists() {
	SingleStringList tsl = new SingleStringList(notexists.size(), "id");
	int i = 0;
	for(Enumeration enoom = notexists.elements(); enoom.hasMoreElements();){
	    String ee = (String)enoom.nextElement();
	    tsl.setRow(i++, ee);
	}
	return tsl;
    }

    public void clearAllConditions() {
	conditions.removeAllElements();
    }

    public void appendCondition(SubString conditionJava) {
	conditions.addElement(conditionJava);
    }

    public Enumeration getAllConditions() {
	// LocalEnum reads the stored vector directly, so clearing or appending during enumeration
	// changes what it returns.
	return new LocalEnum(conditions);
    }

    public void clearAllAsserts() {
	asserts.clear();
    }

    public void addAssert(String className, String key) {
	AssertElement ae = new AssertElement(className, key);
	// Each element is its own key, so an equal class and key pair is kept once; remove matches
	// through equals and hashCode on a new element.
	asserts.put(ae, ae);
    }

    public void removeAssert(String className, String key) {
	AssertElement ae = new AssertElement(className, key);
	asserts.remove(ae);
    }

    public IList getAllAsserts() {
	DoubleStringList dsl = new DoubleStringList(asserts.size(), "class", "key");
	int i = 0;
	for(Enumeration enoom = asserts.elements(); enoom.hasMoreElements();){
	    AssertElement ae = (AssertElement) enoom.nextElement();
	    dsl.setRow(i++, ae.getClassName(), ae.getKey());
	}
	return dsl;
    }

    public void clearAllActions() {
	actions.removeAllElements();
    }

    public void appendAction(SubString actionJava) {
	actions.addElement(actionJava);
    }

    public Enumeration getAllActions() {
	return new LocalEnum(actions);
    }

    public void clearAllUndoActions() {
	undoactions.removeAllElements();
    }

    public void appendUndoAction(SubString actionJava) {
	undoactions.addElement(actionJava);
    }

    public Enumeration getAllUndoActions() {
	return new LocalEnum(undoactions);
    }

    public class ExistsElement {
	private String objectName, className, varName;
	public ExistsElement(String objectName, String className, String varName){
	    this.objectName = objectName;
	    this.className = className;
	    this.varName = varName;
	}
	public String getObjectName() {return objectName;}
	public String getClassName() {return className;}
	public String getVarName() {return varName;}
    }
    public class AssertElement {
	private String className, key;
	public AssertElement(String className, String key){
	    this.className = className;
	    this.key = key;
	}
	public String getClassName() {return className;}
	public String getKey() {return key;}

	/**
	 * A null className or key throws NullPointerException here and in equals.
	 */
	public int hashCode() {
	    return className.hashCode() + key.hashCode();
	}

	public boolean equals(Object x) {
	    if(!(x instanceof AssertElement))
		return false;
	    AssertElement ae = (AssertElement)x;
	    return ae.className.equals(className) &&
		ae.key.equals(key);
	}
    }

    public class LocalEnum implements Enumeration {
	private Vector vector;
	private int index = 0;
	public LocalEnum(Vector v){vector = v;}
	public boolean hasMoreElements(){return index < vector.size();}
	/**
	 * Moving past the last element throws from Vector.elementAt.
	 */
	public Object nextElement(){return vector.elementAt(index++);}
    }
}
