/*
 * Turns the key of an error message into the text of the session's locale, so that error
 * messages shown to users are localized like the rest of the interface.
 */
package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.TranslatorFactory;

/**
 * Localized error messages.
 */
public class XcelErrorCode {

    private XcelErrorCode() {
    }

    /**
     * The message of the key in the locale of the session (session variable "locale"), with the
     * arguments, which may be null, substituted.
     */
    public static String translate(ICS ics, FTValList args, String key) {
        return TranslatorFactory.translate(ics, args, ics.GetSSVar("locale"), key);
    }
}
