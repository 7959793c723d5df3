/*
 * A Seed2 hook that turns the SUBTYPE input into a non-negative number, written as a string to
 * IDFROMSUBTYPE in the output list.
 */
package com.ralbevex.assetapi.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.XML.Template.Seed2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateIdFromName implements Seed2 {
	ICS ics = null;
	Log log = LogFactory.getLog("oracle.wcsites.install");

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.XML.Template.Seed2#Execute(COM.AldeNo.Interfaces
	 * .FTValList, COM.AldeNo.Interfaces.FTValList)
	 */
	public String Execute(FTValList vIn, FTValList vOut) {
		String subtype = vIn.getValString("SUBTYPE");
		// String.hashCode is deterministic, so the same subtype always yields the same number, but
		// different subtypes can share one.
		int number = subtype.hashCode();
		// A negative hash is negated, for example -42 becomes 42.
		number = number < 0 ? -number : number;
		vOut.setValString("IDFROMSUBTYPE", String.valueOf(number));
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Interfaces.IFTObject#SetAppLogic(COM.AldeNo.
	 * Interfaces.IPS)
	 */
	public void SetAppLogic(IPS app) {
		ics = app.GetICSObject();
	}

}
