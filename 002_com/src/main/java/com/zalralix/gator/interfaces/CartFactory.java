/*
 * Hands out new, empty shopping carts behind the ICart interface.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.catalog.cart.Cart;

public class CartFactory
{
    private CartFactory()
    {
    }

    public static ICart makeCart(ICS ics)
    {
        return new Cart();
    }
}
