/*
 * Represents an attribute value constraint that imposes no restriction: isValid and isValidValue
 * always return true, and the value passed in is never inspected. Each constructor delegates to
 * the three-argument one, which forwards the group and attribute names to the superclass.
 */
package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.interfaces.IAttributeValue;

/**
 * Implements an attribute value constraint where any value is valid.
 * 
 */
public class AttributeValueUndefinedConstraint
	extends AbstractAttributeValueConstraint
	{

	// -- Construction
	//
	/**
	 * Creates a new undefined constraint, where all values are valid.
	 */
	public AttributeValueUndefinedConstraint() {
		// All constructors end in the three-argument form, so the superclass always receives the
		// same fixed code.
		this(null, null, null);
	}
	
	/**
	 * Creates a new undefined constraint, where all values are valid, and an
	 * associated tc
	 * @param ics TC
	 */
	public AttributeValueUndefinedConstraint(TC ics) {
		this(null, null, ics);
	}

	/**
	 * Creates a new undefined constraint, where all values are valid, and the
	 * specified name of the associated attribute group and attribute.
	 * @param assetType String name of asset group
	 * @param assetAttribute String name of attribute
	 */
	public AttributeValueUndefinedConstraint(String assetType, String assetAttribute) {		 
		this(assetType, assetAttribute, null);
	}
	
	/**
	 * Creates a new undefined constraint, where all values are valid, and the
	 * specified name of the associated attribute group and attribute on the
	 * specified tc.
	 * 
	 * @param assetType String name of asset group
	 * @param assetAttribute String name of attribute
	 * @param ics TC
	 */
	public AttributeValueUndefinedConstraint(String assetType, String assetAttribute, TC ics) {
		// Passes -1 to the superclass where the range constraint passes 0; no bounds are stored
		// here.
		super(-1, assetType, assetAttribute, ics);
	}
	
	/**
	 * Returns true if this constraint is valid.  Undefined constraints are
	 * always valid.
	 * @see com.zalralix.visitor.data.AbstractAttributeValueConstraint#isValid()
	 */
	public boolean isValid() {
	    // There are no bounds to check, so the constraint is valid from construction with no
	    // further setup.
	    return true;
	}

	/**
	 * Returns true if a value is valid for this constraint.  Undefined constraints
	 * have always valid values.
	 * @see com.zalralix.visitor.data.AbstractAttributeValueConstraint#isValidValue(IAttributeValue)
	 */
	public boolean isValidValue(IAttributeValue value) {
	    // The argument is not looked at, so even a null value returns true.
	    return true;
	}
}
