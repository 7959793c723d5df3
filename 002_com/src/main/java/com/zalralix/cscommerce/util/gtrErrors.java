/*
 * Defines the error numbers for the cscommerce component. Each is a fixed offset from one negative
 * base, so they form their own band within the inherited error numbering. Offsets are grouped by
 * tens: general failures start at 0, parameter problems at 10, and cart-state problems at 30.
 */
package com.zalralix.cscommerce.util;

public class gtrErrors extends com.zalralix.basic.util.gtrErrors
{
	/**
	 * Every code below is this base plus a small positive offset, so all codes here lie between
	 * -13500 and -13467. Changing the base moves the whole band.
	 */
	public final static int cscommerceErrorBase   = -13500;		/* Start of number space for cscommerce errors */
	
	// general
	public final static int cscommerceGeneralError   = cscommerceErrorBase + 0;	/* Generic cscommerce error */
	public final static int probableBug              = cscommerceErrorBase + 1; /* Strongly suspect this is a cscommerce bug */
	public final static int notImplemented           = cscommerceErrorBase + 2; /* Not implemented yet in this build */
	
	// parameter issues
	public final static int badConfiguration         = cscommerceErrorBase + 10; /* Bad configuration */
	/**
	 * Parameter codes use offsets 10 to 20, so invalidStoreID is -13500 + 11 = -13489.
	 */
	public final static int invalidStoreID           = cscommerceErrorBase + 11; /* Invalid store id parameter */
	public final static int invalidInputList         = cscommerceErrorBase + 12; /* Invalid input list */
	public final static int invalidParameter         = cscommerceErrorBase + 13; /* Invalid method input parameter */
	public final static int invalidItemParameter     = cscommerceErrorBase + 14; /* Invalid method input item parameter */
	public final static int negativeQuantity         = cscommerceErrorBase + 15; /* Invalid order item quantity (negative) */
	public final static int noSuchRowID              = cscommerceErrorBase + 16; /* No such row id */
	public final static int invalidCurrency          = cscommerceErrorBase + 17; /* Not a currency */
	public final static int currencyMismatch         = cscommerceErrorBase + 18; /* Currency mismatch */
	public final static int invalidDOorDC            = cscommerceErrorBase + 19; /* Invalid Distribution or Delivery center */
	public final static int invalidUser              = cscommerceErrorBase + 20; /* Invalid user */
	
	// over cart constraints
	public final static int emptyCart                = cscommerceErrorBase + 30; /* Empty cart */
	public final static int checkedAlready           = cscommerceErrorBase + 31; /* Already checked */
	public final static int checkRequired            = cscommerceErrorBase + 32; /* Must check the order first */
	
	// more operational
	public final static int remoteError              = cscommerceErrorBase + 33; /* Remote operation failed. */
};
