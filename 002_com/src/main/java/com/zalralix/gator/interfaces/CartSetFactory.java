/*
 * Hands out cart sets bound to an ICS; the caller sets the commerce id and initializes the set.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.catalog.cartset.CartSet;

public class CartSetFactory
{
    private CartSetFactory()
    {
    }

    public static ICartSet newCartSet(ICS ics) throws Exception
    {
        CartSet cartSet = new CartSet();
        cartSet.setICS(ics);
        return cartSet;
    }
}
