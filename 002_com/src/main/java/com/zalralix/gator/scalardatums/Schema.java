/*
 * Names the string keys ScalarDatumInstance uses for its stored fields and for its prefix plus ":"
 * + key ICS variables; ScalarDatumInstance writes the same literals itself, so a changed value
 * here does not change the keys it uses.
 */
package com.zalralix.gator.scalardatums;

public class Schema {
	public static final String DAttrName = "attrname";
	public static final String DType = "type";
	public static final String DLength = "length";
	public static final String DNullAllowed = "nullallowed";
	public static final String DDefault = "defaultval";
	public static final String DCategory = "category";
	public static final String DConstraintType = "constrainttype";
	public static final String DLowerRangeValue = "lowerrange";
	public static final String DUpperRangeValue = "upperrange";
	public static final String DAssetType = "assettypename";
	public static final String DAttributeName = "attributename";
	public static final String DValueSource = "valuesource";
	/**
	 * Key for the enum constraint list, read by gather and registered by scatter under prefix plus
	 * ":Values".
	 */
	public static final String DEnumPostfix = "Values";
}
