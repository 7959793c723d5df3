/*
 * Hands out new, empty payment accounts of the class mwb.paymentaccountclass names (by default
 * the catalog payment account).
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class PaymentAccountFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.catalog.cart.PaymentAccount";

    private PaymentAccountFactory()
    {
    }

    public static IPaymentAccount make(ICS ics) throws AssetException
    {
        String name = GatorClassFactory.className(ics, "mwb.paymentaccountclass", DEFAULT_CLASS);
        return (IPaymentAccount) GatorClassFactory.make(name, new Class[0], new Object[0]);
    }
}
