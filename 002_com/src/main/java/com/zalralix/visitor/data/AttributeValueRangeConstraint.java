/*
 * Checks whether an attribute value falls within an inclusive range set by a start bound and an
 * end bound. Each bound's type code is checked against a fixed set when it is assigned. Every
 * constructor delegates to the five-argument form, which passes the group and attribute names to
 * the superclass and then assigns both bounds through the setters. isValid requires both bounds to
 * be present and to share one type. isValidValue builds on it: the candidate must have that same
 * type, and it is then compared using the getter that matches the type code.
 */
package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint;

import java.math.BigDecimal;

/**
 * Implements an attribute value constraint where a value must belong to a range.
 * Ranges are inclusive, such that a value must be greater than or equal to the start
 * of range and less than or equal to the end of range.
 * 
 */
public class AttributeValueRangeConstraint extends AbstractAttributeValueConstraint
	implements IAttributeValueRangeConstraint {
	
	// -- Property variables
	//
	private IAttributeValue start_=null;
	/**
	 * Either bound may be null; until both are set and share a type, isValid is false and
	 * isValidValue rejects every value.
	 */
	private IAttributeValue end_=null;

	// -- Construction
	//
	/**
	 * Creates an instance with empty range values.
	 */
	public AttributeValueRangeConstraint() 	{
		// All constructors funnel into the five-argument one, so bound checking in setStart and
		// setEnd runs however the object is built.
		this(null, null, null, null, null);
	}

	/**
	 * Creates an instance with empty range values, but
	 * an associated TC
	 * @param ics ICS
	 */
	public AttributeValueRangeConstraint(TC ics) {
		this(null, null, null, null, ics);
	}

	/**
	 * Creates an instance with the specified range values, minus an associated tc
	 * @param start IAttributeValue
	 * @param end IAttributeValue
	 */
	public AttributeValueRangeConstraint(IAttributeValue start, IAttributeValue end) {
		this(start, end, null, null, null);
	}

	/**
	 * Creates an instance with the specified range values and a tc
	 * @param start IAttributeValue
	 * @param end IAttributeValue
	 * @param ics ICS
	 */
	public AttributeValueRangeConstraint(IAttributeValue start, IAttributeValue end, TC ics) {
		this(start, end, null, null, ics);		
	}
	
	/**
	 * Creates an instance with empty range values and names of an associated
	 * attribute group and attribute, minus the ics
	 * @param assetType String name of asset group
	 * @param assetAttribute String name of attribute
	 */
	public AttributeValueRangeConstraint(String assetType, String assetAttribute) {
		this(null, null, assetType, assetAttribute, null);		
	}
	
	/**
	 * Creates an instance with empty values and specified names of associated
	 * attribute group and attribute, and a tc
	 * @param assetType String name of asset group
	 * @param assetAttribute String name of attribute
	 * @param ics TC
	 */
	public AttributeValueRangeConstraint(String assetType, String assetAttribute, TC ics) {
		this(null, null, assetType, assetAttribute, ics);		
	}
	
	/**
	 * Creates an instance with specified range values and specified names of an 
	 * associated attribute group and attribute on the specified tc
	 * @param start IAttributeValue
	 * @param end IAttributeValue
	 * @param assetType String name of asset group
	 * @param assetAttribute String name of attribute
	 * @param ics TC
	 */
	public AttributeValueRangeConstraint(IAttributeValue start, IAttributeValue end, 
			String assetType, String assetAttribute, TC ics) {
		// Bounds are assigned through the setters, so a constructor argument of an unaccepted type
		// records an error number and throws IllegalArgumentException, just as a later setter call
		// would.
		super(0, assetType, assetAttribute, ics);
		setStart(start);
		setEnd(end);
	}

	// -- Property methods
	//
	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint#getStart()
	 */
	public IAttributeValue getStart() {
		return start_;
	}

	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint#setStart(IAttributeValue)
	 */
	public void setStart(IAttributeValue start) {
		// A null bound is stored without a type check and clears the bound; a rejected type throws
		// before assignment, so the previous bound stays in place.
		if (start != null) {
			if (!isValidType(start)) {
				setErrno(-13706);
				throw new IllegalArgumentException(
						"Invalid type specified for start of range constraint: "
						+ start.getType());
			}
			start_ = start;
		} else {
			start_ = start;
		}
	}

	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint#getEnd()
	 */
	public IAttributeValue getEnd() {
		return end_;
	}

	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint#setEnd(IAttributeValue)
	 */
	public void setEnd(IAttributeValue end) {
		// Same rules as setStart, but with its own error number, so callers can tell which bound
		// was rejected.
		if (end != null) {
			if (!isValidType(end)) {
				setErrno(-13705);
				throw new IllegalArgumentException(
						"Invalid type specified for end of range constraint: "
						+ end.getType());
			}
			end_ = end;
		} else {
			end_ = end;
		}
	}

	// -- Constraint methods
	//
	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueConstraint#isValid()
	 */
	public boolean isValid() {
		boolean isValid = (start_ != null) && (end_ != null);
		if (isValid) {
			// Only the types are compared, not the order of the bounds; a reversed range such as
			// start 10 and end 5 is still valid, but accepts nothing, because a value of 7 fails 7
			// >= 10.
			isValid = start_.getType() == end_.getType();
		}
		return isValid;
	}

	/**
	 * @see com.zalralix.visitor.interfaces.IAttributeValueConstraint#isValidValue(IAttributeValue)
	 */
	public boolean isValidValue(IAttributeValue value) {
		
		// Short-circuit order matters: isValid guarantees start_ is non-null before
		// start_.getType() is read, and the value must match the start type, which isValid has
		// already tied to the end type.
		boolean isValid = isValid()
				&& (value != null)
				&& (value.getType() == start_.getType());
	
		if (isValid) {
			// Integral and date-like values are widened into one long before comparing. Both ends
			// are inclusive: a value of 5 with start 1 and end 5 passes, since 5 >= 1 and 5 <= 5.
			long cooked = 0;
			switch(value.getType()) {
			case 2:
				cooked = value.getShort();
				isValid = cooked >= getStart().getShort() && cooked <= getEnd().getShort();
				break;
			case 3:
				cooked = value.getInt();
				isValid = cooked >= getStart().getInt() && cooked <= getEnd().getInt();
				break;
			case 4:
				cooked = value.getLong();
				isValid = cooked >= getStart().getLong() && cooked <= getEnd().getLong();
				break;
			case 5:
				// Doubles are kept in their own variable rather than widened to long; a NaN value
				// fails both comparisons and is never in range.
				double dbl = value.getDouble();
				isValid = dbl >= getStart().getDouble() && dbl <= getEnd().getDouble();
				break;
			case 6:
				cooked = value.getDate();
				isValid = cooked >= getStart().getDate() && cooked <= getEnd().getDate();
				break;
			case 7:
				cooked = value.getTime();
				isValid = cooked >= getStart().getTime() && cooked <= getEnd().getTime();
				break;
			case 8:
				cooked = value.getTimestamp();
				isValid = cooked >= getStart().getTimestamp() && cooked <= getEnd().getTimestamp();
				break;
			case 10:
				BigDecimal curr = value.getMoney();
				// BigDecimal.compareTo ignores scale, so a value of 2.50 counts as equal to a
				// bound of 2.5 and is accepted at either end.
				isValid = curr.compareTo(getStart().getMoney()) >= 0 && curr.compareTo(getEnd().getMoney()) <= 0;
				break;
			default:
				// Bounds that pass isValidType always match a case above; this branch rejects any
				// other type code.
				isValid = false;
				break;
			}
		}
		
		return isValid;
	}
	// -- End Constraint methods
	
	/**
	 * @see com.zalralix.visitor.data.AbstractAttributeValueConstraint#toString()
	 */
	public String toString() {
		return super.toString()
			+ "; start=" + start_
			+ "; end=" + end_;
	}

	/**
	 * Returns true if the specified value is a valid value.  A valid value must
	 * not be null and of a known type.  No other checks are made.
	 * @param value IAttributeValue
	 * @return boolean true if the specified value is a valid value.
	 */
	private boolean isValidType(IAttributeValue value) {
		// The accepted codes must stay in step with the switch in isValidValue; a code accepted
		// here but missing there would always be rejected as a value.
		boolean isValid = (value != null);
		if (isValid) {
			int type = value.getType();
			isValid = type == 2
				|| type == 3
				|| type == 4
				|| type == 5
				|| type == 6
				|| type == 7
				|| type == 8
				|| type == 10;					
		}
		return isValid;
	}
}
