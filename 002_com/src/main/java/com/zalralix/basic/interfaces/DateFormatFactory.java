/*
 * Creates a new DateFormat on every call and returns it as IDateFormat, so callers do not depend
 * on the concrete class.
 */
package com.zalralix.basic.interfaces;

import com.zalralix.basic.dateformat.DateFormat;

/**
 * Allows external programs to access the functionality of the DateFormat class.
 */
public class DateFormatFactory {

	/**
	 * Convenience method for creating a new date format object
	 */
	public static IDateFormat newDateFormat() {
		return new DateFormat();
	}
}
