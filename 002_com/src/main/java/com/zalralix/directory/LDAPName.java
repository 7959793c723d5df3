/*
 * A distinguished name of an LDAP directory: components are added below the name (in front of
 * its text, "cn=Editors,ou=groups,...").
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * The wrapped LdapName is changed in place by add and remove, and both return or act on this same
 * object.
 */
class LDAPName implements IName
{
    private final LdapName name;

    LDAPName(String name) throws DirectoryException
    {
        try
        {
            // A null text gives the empty name.
            this.name = new LdapName(name == null ? "" : name);
        }
        catch (InvalidNameException e)
        {
            throw new DirectoryException("Invalid directory name " + name, e);
        }
    }

    public IName add(ICS ics, String component) throws DirectoryException
    {
        try
        {
            // LdapName.add puts the component at the end of its list, which in the text is the
            // front, so "cn=Editors" added to "ou=groups" gives "cn=Editors,ou=groups".
            name.add(component);
            return this;
        }
        catch (InvalidNameException e)
        {
            throw new DirectoryException("Invalid name component " + component, e);
        }
    }

    public int size(ICS ics)
    {
        return name.size();
    }

    public String remove(ICS ics, int index) throws DirectoryException
    {
        try
        {
            // Index 0 is the rightmost component. An index out of range throws
            // IndexOutOfBoundsException, not a DirectoryException.
            return (String) name.remove(index);
        }
        catch (InvalidNameException e)
        {
            throw new DirectoryException("Invalid name index " + index, e);
        }
    }

    LdapName getName()
    {
        // This gives the live object, so changes made through it change this name.
        return name;
    }

    public String toString()
    {
        return name.toString();
    }
}
