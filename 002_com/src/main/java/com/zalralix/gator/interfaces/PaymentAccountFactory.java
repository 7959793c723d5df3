/*
 * Hands out new, empty payment accounts behind the IPaymentAccount interface.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.catalog.cart.PaymentAccount;

public class PaymentAccountFactory
{
    private PaymentAccountFactory()
    {
    }

    public static IPaymentAccount make(ICS ics)
    {
        return new PaymentAccount();
    }
}
