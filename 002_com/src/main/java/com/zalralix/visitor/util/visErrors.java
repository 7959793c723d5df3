/*
 * Holds the integer error codes of the visitor package as constants, counting down by one from
 * errorBase at -13700 to ruleParseError at -13716, with generalError sharing errorBase's value.
 * The class is abstract and has only static fields, so the codes are read by class name and it is
 * never instantiated.
 */
package com.zalralix.visitor.util;

public abstract class visErrors
{
	public static final int errorBase = -13700;

	public static final int generalError = -13700;

	public static final int noArgument =    -13701;
	public static final int badArgument =   -13702;
	public static final int objectStateInvalid = -13703;
	public static final int constraintViolation =
	-13704;
	public static final int typeMismatch =  -13705;
	public static final int typeUnsupported =
	-13706;
	public static final int valueNotSpecified =
	-13707;

	public static final int objectNotFound =
	-13708;
	public static final int objectTypeUnsupported =
	-13709;
	public static final int functionUnavailable =
	-13710;
	public static final int commerceEngineErrorStatus =
	-13711;
	public static final int commerceEngineException =
	-13712;
	public static final int commerceIDNotSet =
	-13713;
	public static final int connectionClosed =
	-13714;
	public static final int reservedName =
	-13715;
	public static final int ruleParseError =
	-13716;
	
	
}
