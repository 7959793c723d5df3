/*
 * Declares the receipt tag methods but performs none of them: the static table maps nineteen
 * lowercase method names to codes, and worker sets an error number on the ICS context and throws
 * for every one.
 */
package com.zalralix.cscommerce.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import java.util.Hashtable;

/**
 * The <code>CSReceipt</code> class declares the receipt tag methods. None of
 * them is implemented yet.
 */
public class CSReceipt extends com.zalralix.basic.seed.BaseSeed {
	private static final long serialVersionUID = -3872723002652612111L;

	/**
	 * Codes 1 to 19 must stay unique because the name table stores them as its values.
	 */
	final static int create = 1;

	final static int clear = 2;

	final static int getreceipt = 3;

	final static int getreceipts = 4;

	final static int geterrors = 5;

	final static int getreceiptcount = 6;

	final static int getinvoicecount = 7;

	final static int getinvoiceitemcount = 8;

	final static int getitemtotal = 9;

	final static int getshippingtotal = 10;

	final static int gettaxtotal = 11;

	final static int getfinaltotal = 12;

	final static int getparameters = 13;

	final static int getparameter = 14;

	final static int getitems = 15;

	final static int getitemparameters = 16;

	final static int getitemparameter = 17;

	final static int getmoneyvalue = 18;

	final static int roundforcurrency = 19;

	/**
	 * Filled once by the static block and shared by all instances; getMethodHash returns it.
	 */
	static Hashtable mMethods;

	final static String orderid = "ORDERID";

	final static String invoicenum = "INVOICENUM";

	final static String itemnum = "ITEMNUM";

	final static String storeid = "STOREID";

	static {
		// Keys are lowercase method names; the values are boxed codes from the constants above.
		mMethods = new Hashtable();
		mMethods.put("create", new Integer(create));
		mMethods.put("clear", new Integer(clear));
		mMethods.put("getreceipt", new Integer(getreceipt));
		mMethods.put("getreceipts", new Integer(getreceipts));
		mMethods.put("geterrors", new Integer(geterrors));
		mMethods.put("getreceiptcount", new Integer(getreceiptcount));
		mMethods.put("getinvoicecount", new Integer(getinvoicecount));
		mMethods.put("getinvoiceitemcount", new Integer(getinvoiceitemcount));
		mMethods.put("getitemtotal", new Integer(getitemtotal));
		mMethods.put("getshippingtotal", new Integer(getshippingtotal));
		mMethods.put("gettaxtotal", new Integer(gettaxtotal));
		mMethods.put("getfinaltotal", new Integer(getfinaltotal));
		mMethods.put("getparameters", new Integer(getparameters));
		mMethods.put("getparameter", new Integer(getparameter));
		mMethods.put("getitems", new Integer(getitems));
		mMethods.put("getitemparameters", new Integer(getitemparameters));
		mMethods.put("getitemparameter", new Integer(getitemparameter));
		mMethods.put("getmoneyvalue", new Integer(getmoneyvalue));
		mMethods.put("roundforcurrency", new Integer(roundforcurrency));
	}

	/**
	 * Never returns normally: SetErrno(-13502) runs first, so the ICS error number is already set
	 * when the exception propagates to the caller.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
			throws Exception {
		// @todo Implement the CSRECEIPT class.
		ics.SetErrno(-13502);
		throw new Exception("CSRECEIPT not yet implemented");
	}

	/**
	 * Lists the declared method names even though worker runs none of them.
	 */
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
