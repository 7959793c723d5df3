/*
 * Catalog error codes counting down from catalogErrorBase, each being the base minus its position,
 * so commerceError is -13150 and invalidQuantity is -13156.
 */
package com.zalralix.catalog.util;

public class gtrErrors extends com.zalralix.gator.util.gtrErrors {
	public static final int catalogErrorBase       = -13150;

	public static final int commerceError          = catalogErrorBase;
	public static final int mergeFailed            = catalogErrorBase-1;
	public static final int mergeImpossible        = catalogErrorBase-2;
	public static final int negativePrice          = catalogErrorBase-3;
	public static final int noSuchCart             = catalogErrorBase-4;
	public static final int cartSetCorrupted       = catalogErrorBase-5;
	public static final int invalidQuantity        = catalogErrorBase-6;

} // Class gtrErrors
