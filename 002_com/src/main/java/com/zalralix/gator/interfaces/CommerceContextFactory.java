/*
 * Hands out the commerce context of the request: the one kept on the ICS under
 * _COMMERCECONTEXT_, or a new one of the class mwb.commercecontextclass names (made for the ICS),
 * which is then kept there.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class CommerceContextFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.gator.commercecontext.CommerceContext";

    public static final String ICS_OBJECT = "_COMMERCECONTEXT_";

    private CommerceContextFactory()
    {
    }

    public static ICommerceContext getCommerceContext(ICS ics) throws AssetException
    {
        ICommerceContext context = (ICommerceContext) ics.GetObj(ICS_OBJECT);
        if (context == null)
        {
            String name = GatorClassFactory.className(ics, "mwb.commercecontextclass", DEFAULT_CLASS);
            context = (ICommerceContext) GatorClassFactory.make(name, new Class[] {ICS.class}, new Object[] {ics});
            ics.SetObj(ICS_OBJECT, context);
        }
        return context;
    }
}
