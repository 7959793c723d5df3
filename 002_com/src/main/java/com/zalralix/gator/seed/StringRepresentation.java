/*
 * Converts an IStringRepresentation object to and from a string: tostring writes getAsString into
 * VARNAME, and fromstring passes the required VALUE to setFromString.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IStringRepresentation;

import java.util.Hashtable;

public class StringRepresentation extends BaseSeedObj {

	/**
	 * Codes matched by worker and mapped from tag names in the static block.
	 */
	public static final int tostring = 1;
	public static final int fromstring = 2;

	static Hashtable        mMethods = new Hashtable();

	static
	{
		mMethods.put("tostring", new Integer(tostring));
		mMethods.put("fromstring", new Integer(fromstring));
	}


	/**
	 * Both methods act on the obj passed in; any other code throws.
	 */
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

		IStringRepresentation stringRep = (IStringRepresentation)obj;

		switch ( mMethod ) {

			case tostring:
			{

				String rval = stringRep.getAsString();
				setVar(ics, vIn, "VARNAME", rval);
				break;


			}

			case fromstring:
			{

				String string = getRequiredString(vIn, "VALUE");
				stringRep.setFromString(string);
				break;


			}



			default:
				throw new Exception("Invalid tag method!");

		}

		return null;

	}


	protected Hashtable getMethodHash() {
		return mMethods;
	}



}
