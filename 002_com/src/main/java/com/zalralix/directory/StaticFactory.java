/*
 * Makes the user directory's objects. The directory and user directory classes are those dir.ini
 * names under className.IDir and className.IUserDir (made with a no-argument constructor), by
 * default the LDAP directory; names are LDAP distinguished names.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

public class StaticFactory
{
    private StaticFactory()
    {
    }

    public static IDir newDir(ICS ics) throws DirectoryException
    {
        return (IDir) make(ics, "className.IDir");
    }

    public static IUserDir newUserDir(ICS ics) throws DirectoryException
    {
        return (IUserDir) make(ics, "className.IUserDir");
    }

    public static IName newName(ICS ics, String name) throws DirectoryException
    {
        return new LDAPName(name);
    }

    private static Object make(ICS ics, String property) throws DirectoryException
    {
        String className = DirProperties.getProperty(ics, property);
        if (className == null || className.trim().length() == 0)
            return new LDAPDirectory();
        try
        {
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new DirectoryException("Can't make the directory class " + className, e);
        }
    }
}
