/*
 * Hands out new, empty shopping carts of the class mwb.cartclass names (by default the catalog
 * cart).
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class CartFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.catalog.cart.Cart";

    private CartFactory()
    {
    }

    public static ICart makeCart(ICS ics) throws AssetException
    {
        String name = GatorClassFactory.className(ics, "mwb.cartclass", DEFAULT_CLASS);
        return (ICart) GatorClassFactory.make(name, new Class[0], new Object[0]);
    }
}
