/*
 * Holds logger names, with the timing logger derived by appending ".time" to the base name.
 */
package com.ralbevex.rest.util;

public class LogPropertyDescriptions {
	
	/** The Constant LOG_NAME. */
	public static final String LOG_NAME = "oracle.wcsites.rest";
	
	/** The Constant TIME_LOG_NAME. */
	public static final String TIME_LOG_NAME = LOG_NAME+".time";
	
	
}
