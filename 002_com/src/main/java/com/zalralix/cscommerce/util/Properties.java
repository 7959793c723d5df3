/*
 * Reads configuration values for this product by searching one fixed, semicolon-separated list of
 * ini files, delegating every lookup to the inherited Properties methods. getSubsProperty also
 * rewrites a value that begins with a SQL type keyword. The keyword is replaced by the value
 * configured under the matching cc.* property, and the rest of the string is kept.
 */
package com.zalralix.cscommerce.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Provides access to the configuration options for the CSCommerce product
 * that are contained in one of several ini files.
 *
 * @product cscommerce
 */
public class Properties extends com.zalralix.catalog.util.Properties {
	/**
	 * Name of the initialize file.
	 */
	public static final String iniFileName = "transact.ini";

	/**
	 * Passed as the file list to every inherited lookup in this class, so plain, substituted,
	 * required and path lookups all see the same files.
	 */
	private static final String INIFILES = 
	   "aldeno.ini;aldeno_xcel.ini;gator.ini;catalog.ini;transact.ini";
	
	private static final String INT = "INT";
	private static final String NUMERIC = "NUMERIC";
	private static final String CHAR = "CHAR";
	private static final String VARCHAR = "VARCHAR";

	/**
	 * Protected, so the class is used through its static methods while subclasses can still be
	 * built.
	 */
	protected Properties() {}

	public static String getProperty(ICS ics, String property) {
		return getProperty(ics, property, INIFILES);
	}

	public static String getSubsProperty(ICS ics, String property) {
		String rval = getProperty(ics, property);

		// A missing property is returned as null, without any substitution.
		if (rval == null) {
			return(rval);
		} 

		// Each test checks the length first so substring cannot run past the end. The match is
		// case-insensitive because only the prefix is upper-cased. It matches by prefix alone, and
		// INT is tested first. For "varchar(40)" the INT, NUMERIC and CHAR tests fail, and the
		// result is the cc.varchar value followed by "(40)".
		if (rval.length() >= INT.length() && rval.substring(0, INT.length()).toUpperCase().equals(INT)) {
			return(Properties.getProperty(ics, "cc.integer") + rval.substring(INT.length()));
		} else if (rval.length() >= NUMERIC.length() && rval.substring(0, NUMERIC.length()).toUpperCase().equals(NUMERIC)) {
			return(Properties.getProperty(ics, "cc.numeric") + rval.substring(NUMERIC.length()));
		} else if (rval.length() >= CHAR.length() && rval.substring(0, CHAR.length()).toUpperCase().equals(CHAR)) {
			return(Properties.getProperty(ics, "cc.char") + rval.substring(CHAR.length()));
		} else if (rval.length() >= VARCHAR.length() && rval.substring(0, VARCHAR.length()).toUpperCase().equals(VARCHAR)) {
			return(Properties.getProperty(ics, "cc.varchar") + rval.substring(VARCHAR.length()));
		}

		// Values with none of the four prefixes pass through unchanged.
		return(rval);
	}

	/**
	 * Same file list as getProperty, but through the inherited required lookup, which can raise
	 * AssetException.
	 */
	public static String getRequiredProperty(ICS ics, String property) throws AssetException {
		return getRequiredProperty(ics, property, INIFILES);
	}

	public static String getRequiredPath(ICS ics, String property) throws AssetException {
		return getRequiredPath(ics, property, INIFILES);
	}
}
