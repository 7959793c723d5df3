/*
 * Catalog-level property lookup that searches a fixed set of ini files and can swap a leading
 * generic SQL type name for the configured one. Each public lookup passes INIFILES to the
 * inherited overload of the same name.
 */
package com.zalralix.catalog.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Catalog Properties
 */
public class Properties extends com.zalralix.gator.util.Properties{

	public final static String iniFileName = "catalog.ini";

	public final static String cartSetDir  = "mwb.cartsetdir";

	/* ini files searched for properties */
	private final static String INIFILES =  "aldeno.ini;aldeno_xcel.ini;gator.ini;catalog.ini";

	/**
	 * Generic type prefixes, which getSubsProperty tests in the order INT, NUMERIC, CHAR, VARCHAR,
	 * stopping at the first match.
	 */
	private static final String INT = "INT";
	private static final String NUMERIC = "NUMERIC";
	private static final String CHAR = "CHAR";
	private static final String VARCHAR = "VARCHAR";

	protected Properties() {
	} // Prop

	public static String getProperty( ICS ics, String property ) {
		return getProperty(ics, property, INIFILES);
	} // getProperty

 	/**
	 * Fetch a property. If it starts with a generic SQL type name,
	 * replace that name with the configured one.
	 *
	 * @param property name
	 */
	public static String getSubsProperty (ICS ics, String property){
		String rval = getProperty(ics, property);

		if (rval == null) {
			return rval;
		}
		// Matching ignores case and keeps the rest of the value, so char(32) becomes the cc.char
		// value followed by (32); a null value, or one matching no prefix, is returned unchanged.
		if (rval.length() >= INT.length()
				&& rval.substring(0, INT.length()).toUpperCase().equals(INT)) {
			return getProperty(ics,"cc.integer")+rval.substring(INT.length());
		}
		else if (rval.length() >= NUMERIC.length()
				&& rval.substring(0, NUMERIC.length()).toUpperCase().equals(
				NUMERIC)) {
			return getProperty(ics,"cc.numeric" )+rval.substring(NUMERIC.length());
		}
		else if (rval.length() >= CHAR.length()
				&& rval.substring(0, CHAR.length()).toUpperCase().equals(CHAR)) {
			return getProperty(ics,"cc.char")+rval.substring(CHAR.length());
		}
		else if (rval.length() >= VARCHAR.length()
				&& rval.substring(0, VARCHAR.length()).toUpperCase().equals(
				VARCHAR)) {
			return getProperty(ics,"cc.varchar")+rval.substring(VARCHAR.length());
		}
		else {
			return rval;
		}
	} // getSubsProperty

	public static String getRequiredProperty(ICS ics, String property) throws AssetException {
		return getRequiredProperty(ics, property, INIFILES);
	} // getRequiredProperty

	/**
	 * CartSetTable.install calls this for the cart-set upload directory; a failure arrives as an
	 * AssetException.
	 */
	public static String getRequiredPath(ICS ics, String property) throws AssetException {

		return getRequiredPath(ics, property, INIFILES);

	} // getRequiredPath

} // Class Properties
