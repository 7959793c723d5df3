/*
 * Hands out the commerce engine that checks and commits carts for an ICS.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.cscommerce.txcart.TransactEngine;

public class CommerceEngineFactory
{
    private CommerceEngineFactory()
    {
    }

    public static ICommerceEngine make(ICS ics) throws AssetException
    {
        return new TransactEngine(ics);
    }
}
