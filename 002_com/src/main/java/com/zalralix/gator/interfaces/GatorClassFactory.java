/*
 * Makes the objects of the gator services from the class the gator properties name for each
 * (mwb.cartclass, mwb.searchstateclass, ...), or from the default class when the property is
 * not set.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

final class GatorClassFactory
{
    private GatorClassFactory()
    {
    }

    /** The class name the property gives, or the default class when it is unset or empty. */
    static String className(ICS ics, String property, String defaultClass)
    {
        String name = Properties.getProperty(ics, property);
        return name == null || name.trim().length() == 0 ? defaultClass : name.trim();
    }

    /** A new instance of the named class, made with the constructor taking the given argument types. */
    static Object make(String className, Class[] types, Object[] args) throws AssetException
    {
        try
        {
            return Class.forName(className).getDeclaredConstructor(types).newInstance(args);
        }
        catch (Exception e)
        {
            throw new AssetException("Can't make an instance of " + className, e);
        }
    }
}
