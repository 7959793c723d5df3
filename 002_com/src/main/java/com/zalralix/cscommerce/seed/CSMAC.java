/*
 * Runs the four MAC tag methods: the static table maps each lowercase method name to a code, and
 * worker switches on the selected code, builds a fresh MAC generator from the factory, reads the
 * tag attributes from vIn and stores the generated text through the VARNAME variable.
 */
package com.zalralix.cscommerce.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.cscommerce.interfaces.CSMACFactory;
import com.zalralix.cscommerce.interfaces.ICSMAC;

import java.util.Hashtable;

/**
 * The CSMAC class handles all the CSMAC tag methods.
 */
public class CSMAC extends com.zalralix.basic.seed.BaseSeed {
	protected final static int string = 1;

	protected final static int payload = 2;

	protected final static int cookievalue = 3;

	protected final static int transactserver = 4;

	protected final static String value = "VALUE";

	protected final static String storeid = "STOREID";

	protected final static String userid = "USERID";

	protected final static String seconds = "SECONDS";

	protected final static String protocol = "PROTOCOL";

	/**
	 * Shared by all instances and filled once by the static block; getMethodHash hands it out for
	 * name-to-code lookup.
	 */
	static Hashtable mMethods;

	static {
		mMethods = new Hashtable();
		mMethods.put("string", new Integer(string));
		mMethods.put("payload", new Integer(payload));
		mMethods.put("cookievalue", new Integer(cookievalue));
		mMethods.put("transactserver", new Integer(transactserver));
	}

	/**
	 * Always returns null; the output reaches the page only through setVar.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
			throws Exception {
		ICSMAC mac = CSMACFactory.newMAC();
		switch (mMethod) {
		case string:
			setVar(ics, vIn, "VARNAME", mac.generateMAC(ics, getRequiredString(
					vIn, value), getRequiredString(vIn, storeid)));
			break;
		case payload:
			setVar(ics, vIn, "VARNAME", mac.generatePayloadMAC(ics,
					getRequiredString(vIn, value), getRequiredString(vIn,
							storeid)));
			break;
		case cookievalue:
			setVar(ics, vIn, "VARNAME", mac.generateCookieValue(ics,
					getRequiredString(vIn, userid),
					getRequiredString(vIn, storeid), vIn.getValString(seconds)));
			break;
		case transactserver:
			setVar(ics, vIn, "VARNAME", mac.transactServer(ics, vIn
					.getValString(protocol)));
			break;
		// Reached only for a code outside 1 to 4.
		default:
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
