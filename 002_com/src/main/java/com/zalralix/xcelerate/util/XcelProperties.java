/*
 * Static lookups of the content-management properties: every lookup goes through the inherited
 * BasicProperties overloads with the fixed file list aldeno.ini;aldeno_xcel.ini, so callers give
 * only a property name. Password properties are stored encrypted; isPassword tells them apart and
 * decrypt turns a stored value back into the clear password.
 */
package com.zalralix.xcelerate.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

/**
 * XcelProperties provides static access to the properties in aldeno_xcel.ini
 * and the system's aldeno.ini.
 */
public class XcelProperties extends BasicProperties {

    /** xcelerate ini file name */
    public static final String iniFileName = "aldeno_xcel.ini";

    /** Both files, joined into the file-list string that the inherited overloads take. */
    private static final String INIFILES = "aldeno.ini;" + iniFileName;

    /** Properties whose values are stored encrypted. */
    private static final Set<String> PASSWORDS = new HashSet<String>(Arrays.asList(
        "xcelerate.batchpass"));

    /**
     * Protect default constructor
     */
    protected XcelProperties() { }

    /**
     * Get a property without having to specify the property file name.
     *
     * @return The property value, or null if it is not set.
     */
    public static String getProperty(ICS ics, String property) {
        return getProperty(ics, property, INIFILES);
    }

    /**
     * Get a property and throw an exception if it does not exist.
     */
    public static String getRequiredProperty(ICS ics, String property) throws AssetException {
        return getRequiredProperty(ics, property, INIFILES);
    }

    /**
     * Get a path property with its variables resolved; throws if it does not exist.
     */
    public static String getRequiredPath(ICS ics, String property) throws AssetException {
        return getRequiredPath(ics, property, INIFILES);
    }

    /**
     * Tells whether the named property holds an encrypted password.
     */
    public static boolean isPassword(String property) {
        return property != null && PASSWORDS.contains(property);
    }

    /**
     * Decrypts the stored value of a password property.
     */
    public static String decrypt(String value) {
        if (value == null || value.length() == 0)
            return value;
        return Utilities.decryptString(value);
    }
}
