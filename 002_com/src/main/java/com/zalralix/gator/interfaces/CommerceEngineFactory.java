/*
 * Hands out the commerce engine of the class mwb.commerceengineclass names, made for the ICS.
 * No engine is configured by default; then there is none and the result is null.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class CommerceEngineFactory
{
    private CommerceEngineFactory()
    {
    }

    public static ICommerceEngine make(ICS ics) throws AssetException
    {
        String name = GatorClassFactory.className(ics, "mwb.commerceengineclass", null);
        if (name == null)
            return null;
        return (ICommerceEngine) GatorClassFactory.make(name, new Class[] {ICS.class}, new Object[] {ics});
    }
}
