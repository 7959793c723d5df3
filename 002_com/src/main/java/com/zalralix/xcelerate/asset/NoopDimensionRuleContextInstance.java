/*
 * Implements the dimension rule context with every operation reduced to a debug log line. Nothing
 * passed in is kept. The finders and getOwner return null, and the three list getters return new
 * empty arrays, so callers never see any rule, rule set or object, whatever they added before.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.mda.DimensionRule;
import com.ralbevex.mda.DimensionRuleContext;
import com.ralbevex.mda.DimensionRuleObject;
import com.ralbevex.mda.DimensionRuleSet;
import com.ralbevex.mda.DimensionSetInstance;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoopDimensionRuleContextInstance implements DimensionRuleContext {

	
	public void init(final DimensionSetInstance set) {
		getLog().debug("NoopDimensionRuleContext.init()");
	}

	/**
	 * The owner is thrown away, so getOwner still returns null after this call.
	 */
	public void setOwner(final Object set) {
		getLog().debug("NoopDimensionRuleContext.setOwner()");

	}

	public Object getOwner() {
		getLog().debug("NoopDimensionRuleContext.getOwner()");
		return null;
	}

	public void clear() {
		getLog().debug("NoopDimensionRuleContext.clear()");
	}

	public void addRuleSet(final DimensionRuleSet rules) {
		getLog().debug("NoopDimensionRuleContext.addRuleSet()");
	}

	public void removeRuleSet(final String name) {
		getLog().debug("NoopDimensionRuleContext.removeRuleSet()");
	}

	public DimensionRuleSet findRuleSet(final String name) {
		getLog().debug("NoopDimensionRuleContext.findRuleSet()");
		return null;
	}

	public void addRule(final DimensionRule rule) {
		getLog().debug("NoopDimensionRuleContext.addRule()");
		
	}

	public void removeRule(final String name) {
		getLog().debug("NoopDimensionRuleContext.removeRule()");
		
	}

	public DimensionRule findRule(final String name) {
		getLog().debug("NoopDimensionRuleContext.findRule()");
		return null;
	}

	public void addObject(final DimensionRuleObject obj) {
		getLog().debug("NoopDimensionRuleContext.addObject()");
		
	}

	public void removeObject(final String keyName) {
		getLog().debug("NoopDimensionRuleContext.removeObject()");
		
	}

	public DimensionRuleObject findObject(final String keyName) {
		getLog().debug("NoopDimensionRuleContext.findObject()");
		return null;
	}

	public void changeObject(final String keyName) {
		getLog().debug("NoopDimensionRuleContext.changeObject()");
		
	}

	public void assertLogicalObject(final DimensionRuleObject obj) {
		getLog().debug("NoopDimensionRuleContext.assertLogicalObject()");
		
	}

	public void removeLogicalObject(final String name) {
		getLog().debug("NoopDimensionRuleContext.removeLogicalObject()");
		
	}

	/**
	 * No rules are ever stored here, so firing has no effect beyond the log line.
	 */
	public void fireRules() {
		getLog().debug("NoopDimensionRuleContext.fireRules()");
		
	}

	/**
	 * A new zero-length array is returned rather than null, so callers can loop over the result
	 * without a null check.
	 */
	public DimensionRule[] getAllRules() {
		getLog().debug("NoopDimensionRuleContext.getAllRules()");
		return new DimensionRule[0];
	}

	public DimensionRuleSet[] getAllRuleSets() {
		getLog().debug("NoopDimensionRuleContext.getAllRuleSets()");
		return new DimensionRuleSet[0];
	}

	public DimensionRuleObject[] getAllObjects() {
		getLog().debug("NoopDimensionRuleContext.getAllObjects()");
		return new DimensionRuleObject[0];
	}
	
	/**
	 * The logger is looked up by a fixed category name on every call.
	 */
	protected static Log getLog(){
		return LogFactory.getLog("oracle.wcsites.xcelerate.asset");
	}

}
