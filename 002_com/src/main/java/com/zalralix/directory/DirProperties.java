/*
 * Lookup of the user directory's settings, kept in dir.ini: the parents of people and groups, the
 * attribute names of the schema, the name syntax and the directory server connection.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.util.BasicProperties;

public class DirProperties
{
    public final static String iniFileName = "dir.ini";

    private DirProperties()
    {
    }

    /** The value of the setting, or null when it is not set. */
    public static String getProperty(ICS ics, String property)
    {
        return BasicProperties.getProperty(ics, property, iniFileName);
    }

    /** The value of the setting; a missing or empty one is an error. */
    public static String getRequiredProperty(ICS ics, String property) throws DirectoryException
    {
        String value = getProperty(ics, property);
        if (value == null || value.length() == 0)
            throw new DirectoryException("Required property " + property + " is missing from " + iniFileName);
        return value;
    }

    /** Whether names and values are compared without regard to case (setting ldap.caseAware false). */
    public static boolean isIgnoreCaseInLDAP(ICS ics)
    {
        return "false".equalsIgnoreCase(getProperty(ics, "ldap.caseAware"));
    }
}
