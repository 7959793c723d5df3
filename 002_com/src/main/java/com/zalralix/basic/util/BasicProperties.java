/*
 * Reads configuration properties, preferring the shared key-value store when it is ready.
 * Otherwise it reads a property file, aldeno.ini unless a file list is given. The path
 * variants resolve variables in the value, and the required variants set an error code and throw
 * when the value is absent. The SQL helpers insert an escaped value into a picture property, and
 * each TC overload just unwraps its ICS.
 */
package com.zalralix.basic.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.TC;

public class BasicProperties {

	/**
	 * Property names that callers pass to getProperty; prepareSQLDate reads DATEPICTURE itself.
	 */
	public static final String DATETIMESQL = "cc.datetime";
	public static final String NULLVALUE = "cc.null";
	public static final String DATEPICTURE = "cc.datepicture";
	public static final String BIGTEXT = "cc.bigtext";
	public static final String BIGINT = "cc.bigint";
	public static final String BLOB = "cc.blob";

	public static final String PRIMARYKEY = "cc.primarykey";

	public static final String SYNCNEEDED = "ft.sync";

	public static final String CHARVALUE = "cc.char";
	public static final String VARCHARVALUE = "cc.varchar";
	public static final String NUMERICVALUE = "cc.numeric";
	public static final String INTEGERVALUE = "cc.integer";

	public static final String STRINGPICTURE = "cc.stringpicture";

	public static final String DOUBLEVALUE = "cc.double";

	public static final String SMALLINT = "cc.smallint";

	public static final String MAXVARCHARSIZE = "cc.maxvarcharsize";

	public static final String PRIMARY = "cc.primary";

	private static final String TICK = "'";

	private static final String ESCTICK = "''";

	private static final String STD_PROPERTY = "aldeno.ini";

	/**
	 * Protected so the class is not instantiated directly but can still be subclassed; every
	 * member is static.
	 */
	protected BasicProperties() {
	}

	/**
	 * A key found in the store wins even if the file also defines it, and its value is converted
	 * with toString.
	 */
	static public String getProperty(ICS ics, String property, String propertyFileList) {
		String propertyValue = null;
		boolean foundInKeyValueStore = false;

		if(KeyValueStoreProvider.isStoreReady()){ 
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			if (kvStore.containsKey(property)) {
				foundInKeyValueStore = true;
				propertyValue = kvStore.getValue(property).toString();
			}
		}

		if (foundInKeyValueStore == false) {
			if (propertyFileList == null) {
				propertyValue = ics.GetProperty(property, STD_PROPERTY, false);
			} else {
				propertyValue = ics.GetProperty(property, propertyFileList, false);
			}
		}

		return propertyValue;
	}

	static public String getProperty(TC ics, String property, String propertyFileList) {
		return getProperty(ics.getICS(), property, propertyFileList);
	}

	static public String getProperty(TC ics, String property) {
		return getProperty(ics, property, null);
	}

	public static String getOptionalPath(ICS ics, String property, String propertyFileList) {
		String value = getProperty(ics, property, propertyFileList);
		// A missing property is returned as null without resolving.
		if (value == null) {
			return value;
		}

		return ics.ResolveVariables(value, true);
	}

	public static String getOptionalPath(TC ics, String property, String propertyFileList) {
		return getOptionalPath(ics.getICS(), property, propertyFileList);
	}

	public static String getOptionalPath(TC ics, String property) {
		return getOptionalPath(ics, property, null);
	}

	static public String getRequiredProperty(ICS ics, String property,
			String propertyFileList) throws AssetException {
		String value = getProperty(ics, property, propertyFileList);
		if (value == null) {
			// The error code is set before throwing, so callers that check errno rather than
			// catching also see the failure.
			ics.SetErrno(-13007);
			throw new AssetException("Missing required property: '" + property + "'");
		}
		return value;
	}

	static public String getRequiredProperty(TC ics, String property,
			String propertyFileList) throws AssetException {
		return getRequiredProperty(ics.getICS(), property, propertyFileList);
	}

	static public String getRequiredProperty(TC ics, String property) throws AssetException {
		return getRequiredProperty(ics, property, null);
	}

	/**
	 * Variables are resolved only after the required check, so a missing property throws rather
	 * than yielding null.
	 */
	static public String getRequiredPath(ICS ics, String property, String propertyFileList) throws AssetException {
		String value = getRequiredProperty(ics, property, propertyFileList);
		return ics.ResolveVariables(value, true);
	}

	static public String getRequiredPath(TC ics, String property, String propertyFileList) throws AssetException {
		return getRequiredPath(ics.getICS(), property, propertyFileList);
	}

	static public String getRequiredPath(TC ics, String property) throws AssetException {
		return getRequiredPath(ics, property, null);
	}

	/**
	 * Doubles each single quote in input, then puts the result in place of $string in the
	 * cc.stringpicture property. If that property were '$string', O'Neil would become 'O''Neil'.
	 * Throws AssetException when the property is missing.
	 */
	static public String quoteSQLString(ICS ics, String input, String propertyFileList) throws AssetException {
		String stringPicture = getRequiredProperty(ics, "cc.stringpicture", propertyFileList);
		return Utilities.replaceAll(stringPicture, "$string", Utilities.replaceAll(
				input, TICK, ESCTICK));
	}

	static public String quoteSQLString(ICS ics, String input) throws AssetException {
		return quoteSQLString(ics, input, null);
	}

	/**
	 * Same scheme as quoteSQLString, substituting $date in the DATEPICTURE property.
	 */
	static public String prepareSQLDate(ICS ics, String date, String propertyFileList) throws AssetException {
		String datePicture = getRequiredProperty(ics, DATEPICTURE, propertyFileList);
		return Utilities.replaceAll(datePicture, "$date", Utilities.replaceAll(date, TICK, ESCTICK));
	}

	static public String prepareSQLDate(ICS ics, String date) throws AssetException {
		return prepareSQLDate(ics, date, null);
	}
}
