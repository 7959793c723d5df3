/*
 * Seed tag that creates a date format object in the ICS object pool and then uses it to format
 * date, time or date-time values into ICS variables. CREATE takes an optional locale object and
 * optional style and time zone strings, defaulting each string to empty; the get tags read VALUE
 * and VALUETYPE and store the result under VARNAME.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.DateFormatFactory;
import com.zalralix.basic.interfaces.IDateFormat;

import java.util.Hashtable;
import java.util.Locale;

public class DateFormat extends BaseSeed {

	private static final long serialVersionUID = 4321043992344855402L;

	public static final String VALUE_TYPE = "VALUETYPE";

	public static final String OPT_DATESTYLE = "DATESTYLE";

	public static final String OPT_TIMESTYLE = "TIMESTYLE";

	public static final String OPT_TIMEZONEID = "TIMEZONEID";

	// Define the method argument #'s
	protected static final int CREATE_TAG = 1;

	protected static final int GETDATE_TAG = 2;

	protected static final int GETTIME_TAG = 3;

	protected static final int GETDATETIME_TAG = 4;

	/**
	 * Filled once and shared by all instances; lowercase keys match the names getMethod produces.
	 */
	protected static Hashtable mMethods = new Hashtable();

	static {
		mMethods.put("create", new Integer(CREATE_TAG));
		mMethods.put("getdate", new Integer(GETDATE_TAG));
		mMethods.put("gettime", new Integer(GETTIME_TAG));
		mMethods.put("getdatetime", new Integer(GETDATETIME_TAG));

	}

	/**
	 * Runs the tag method selected by mMethod.
	 * @return String
	 * @throws Exception
	 */
	protected String worker(final ICS ics, final FTValList vIn, final FTValList vOut)
			throws Exception {

		// Depending on the method, do work.. If an error occurs, throw
		// exception
		switch (this.mMethod) {

		case CREATE_TAG:

			final IDateFormat dateformat = DateFormatFactory.newDateFormat();
			// LOCALE names an object in the ICS pool; without it null is passed, and a name that
			// isn't in the pool throws.
			dateformat.setLocale((Locale) this.getOptionalObject(ics, vIn,
					locale));
			this.setObject(ics, vIn, dateformat);
			// Absent style and time zone arguments are passed as empty strings, not null.
			dateformat.setDateStyle(this.getOptionalString(vIn, OPT_DATESTYLE,
					""));
			dateformat.setTimeStyle(this.getOptionalString(vIn, OPT_TIMESTYLE,
					""));
			dateformat.setTimeZone(this.getOptionalString(vIn, OPT_TIMEZONEID,
					""));
			break;
		case GETDATE_TAG:
			final IDateFormat dvalue = (IDateFormat) this.getObject(ics, vIn);
			// VALUE and VALUETYPE are both required; a missing one throws before anything is
			// written.
			final String sDate = this.getRequiredString(vIn, value);
			final String valueType = this.getRequiredString(vIn, VALUE_TYPE);
			// A null result from the formatter removes the VARNAME variable instead of setting it.
			this.setVar(ics, vIn, varname, dvalue.getDate(sDate, valueType));
			break;

		case GETTIME_TAG:
			final IDateFormat tvalue = (IDateFormat) this.getObject(ics, vIn);
			final String sTime = this.getRequiredString(vIn, value);
			final String timeValueType = this
					.getRequiredString(vIn, VALUE_TYPE);
			this.setVar(ics, vIn, varname, tvalue.getTime(sTime,
					timeValueType));
			break;

		case GETDATETIME_TAG:
			final IDateFormat dtvalue = (IDateFormat) this
					.getObject(ics, vIn);
			final String sDateTime = this.getRequiredString(vIn, value);
			final String dateTimeValueType = this.getRequiredString(vIn,
					VALUE_TYPE);
			this.setVar(ics, vIn, varname, dtvalue.getDateTime(sDateTime,
					dateTimeValueType));
			break;

		default:
			// Reached when mMethod holds an id outside 1 to 4, such as INVALID after a failed
			// lookup.
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	/**
	 * Maps tag method names to their method ids.
	 * 
	 * @return the method table
	 */

	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
