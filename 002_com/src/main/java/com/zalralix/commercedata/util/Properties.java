/*
 * Reads settings from the ICS property store with aldeno.ini and commercedata.ini loaded together,
 * restoring the previous property state after each read. getSubsProperty adds a rewrite layer: a
 * value that starts with a generic SQL type word has that word replaced by the database-specific
 * text held in another property. getRequiredProperty builds on that and fails on missing values.
 * The class holds only constants and static methods.
 */
package com.zalralix.commercedata.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class Properties
{
    /**
     * Loaded together with aldeno.ini on every read, as one semicolon-separated list.
     */
    public static final String iniFileName = "commercedata.ini";

    	// Property names
    public static final String installPath = "comdata.path";
    public static final String generatorClassPrefix = "cd.generatorclass."; 
    public static final String DATA_SEP = "cd.dataSeparator";
    /**
     * Used by getDataSeparator when the separator property is missing or empty.
     */
    public static final String DATA_SEP_DEFAULT = ";;;";

    // Substitution property names
    // Obtain these from aldeno.ini
    public static final String idType = "cd.idType";
    public static final String idTypeN = "cd.idTypeN";
    public static final String timeStampType = "cd.timeStampType";
    public static final String char1n="cd.char1n";
    public static final String char1nn="cd.char1nn";
    public static final String char16nn="cd.char16nn";
    public static final String char64n="cd.char64n";
    public static final String char64nn="cd.char64nn";
    public static final String char80nn="cd.char80nn";
    public static final String char255nn="cd.char255nn";
    public static final String intnn="cd.intnn";
    public static final String bigintnn="cd.bigintnn";
    public static final String money="cd.money";
    public static final String datetime="cd.datetime";
    public static final String cdAlias="cd.CDAliasName";
    public static final String productAtr="cd.productatr";
    public static final String integerSQL="cc.integer"; 
    public static final String nullValue="cc.null"; 
    public static final String charValue="cc.char"; 
    public static final String varcharValue="cc.varchar"; 
    public static final String numericValue="cc.numeric"; 

    // Values for generating demographics data
    public static final String ageInterval = "cd.ageinterval";
    public static final String ageLowest = "cd.agelowest";
    public static final String incomeInterval = "cd.incomeinterval";
    public static final String incomeLowest = "cd.incomelowest";
    public static final String totalMaritalIDs = "cd.totalmaritalIDs";
    public static final String maritalID1 = "cd.maritalID1";
    public static final String maritalID2 = "cd.maritalID2";
    public static final String maritalID3 = "cd.maritalID3";
    public static final String maritalID4 = "cd.maritalID4";
    public static final String maritalID5 = "cd.maritalID5";
    public static final String maritalID6 = "cd.maritalID6";
    public static final String maritalID7 = "cd.maritalID7";

    /**
     * Prefixes matched case-insensitively by getSubsProperty, tested in the order INT, NUMERIC,
     * CHAR, VARCHAR, NULL.
     */
    private static final String INT="INT";
    private static final String NUMERIC="NUMERIC";
    private static final String CHAR="CHAR";
    private static final String VARCHAR="VARCHAR";
    private static final String NULL="NULL";

    /**
     * Private so the class cannot be instantiated.
     */
    private Properties()
    {
    }
    
    public static String getProperty(ICS ics, String property)
    {
        String value = null;
        // Each call loads and then restores, so the loaded files never stay active on the ICS; a
        // null ics or a failed load gives null.
        if (ics != null && ics.LoadProperty("aldeno.ini;" + iniFileName))
        {
            value = ics.GetProperty(property);
	    ics.RestoreProperty(true);
        }
        return value;
    }
    
    public static String getDataSeparator(ICS ics)
    {
        String value = null;
        if (ics != null && ics.LoadProperty("aldeno.ini;" + iniFileName))
        {
            value = ics.GetProperty(DATA_SEP);
	    ics.RestoreProperty(true);
        }
	// An empty value is treated like a missing one.
	if (value == null || value.length() == 0)
	    value = DATA_SEP_DEFAULT;
        return value;
    }

    

    /**
     * Get the value of a property and substitute various info.
     * @param ics Sitecatalog session.
     * @param property Name of property.
     * @return String value of property
     */
    public static String getSubsProperty(ICS ics, String property)
    {
	String rval = getProperty(ics, property);
	if (rval == null)
	    return rval;
	
	// Only the start of the value is compared and the rest is kept. For example, INT NOT NULL
	// becomes the cc.integer value followed by " NOT NULL", and INTEGER keeps "EGER" after it.
	if(
	   (rval.length() >= INT.length()) &&
	   (rval.substring(0,INT.length()).toUpperCase().equals(INT)))
	    {
		return getProperty(ics, integerSQL) + rval.substring(INT.length());
	    }
	if(
	   (rval.length() >= NUMERIC.length()) &&
	   (rval.substring(0,NUMERIC.length()).toUpperCase().equals(NUMERIC)))
	    {
		return getProperty(ics, numericValue) + rval.substring(NUMERIC.length());
	    }
	if(
	   (rval.length() >= CHAR.length()) &&
	   (rval.substring(0,CHAR.length()).toUpperCase().equals(CHAR)))
	    {
		return getProperty(ics, charValue) + rval.substring(CHAR.length());
	    }
	// A VARCHAR value never matches the CHAR test above, since its first four letters differ, so
	// it is substituted only here.
	if(
	   (rval.length() >= VARCHAR.length()) &&
	   (rval.substring(0,VARCHAR.length()).toUpperCase().equals(VARCHAR)))
	    {
		return getProperty(ics, varcharValue) + rval.substring(VARCHAR.length());
	    }
	if(
	   (rval.length() >= NULL.length()) &&
	   (rval.substring(0,NULL.length()).toUpperCase().equals(NULL)))
	    {
		// Unlike the type prefixes, a NULL prefix replaces the whole value with the cc.null
		// property and drops any text after it.
		return getProperty(ics, nullValue);
	    }

	return rval;


    }

    public static String getRequiredProperty(ICS ics, String property) throws AssetException
    {
        // Null comes from a missing property, a null ics, a failed load, or a NULL-prefixed value
        // whose cc.null property is missing; each raises the exception naming the property asked
        // for.
        String value = getSubsProperty(ics, property);
        if (value == null)
            throw new AssetException("Missing required property: " + property);
        return value;
    
    }
}
