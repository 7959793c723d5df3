/*
 * Declares MAC generation and server-exchange operations. Every one takes the ICS context as its
 * first argument, returns a String and reports failure as AssetException. Instances come from
 * CSMACFactory.newMAC.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface ICSMAC
{

        // is given an opaque string and a key and generates the MAC.
        String generateMAC(ICS ics, String value, String key)
                 throws AssetException;

        // Generates a MAC for a payload term:constraint
        String generatePayloadMAC(ICS ics, String term, String constraint)
                 throws AssetException;

        // generate a Cookie Value based on user, payload, and key
        String generateCookieValue(ICS ics, String user, String payload, String key)
                 throws AssetException;

        // does server interaction for the given request.
        String transactServer(ICS ics, String request)
                 throws AssetException;

}
