/*
 * Hands out cart sets of the class mwb.cartsetclass names (by default the catalog cart set),
 * bound to an ICS; the caller sets the commerce id and initializes the set.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

public class CartSetFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.catalog.cartset.CartSet";

    private CartSetFactory()
    {
    }

    public static ICartSet newCartSet(ICS ics) throws Exception
    {
        String name = GatorClassFactory.className(ics, "mwb.cartsetclass", DEFAULT_CLASS);
        ICartSet cartSet = (ICartSet) GatorClassFactory.make(name, new Class[0], new Object[0]);
        cartSet.setICS(ics);
        return cartSet;
    }
}
