/*
 * Gives callers the saved search manager, so that they depend on ISaveSearchManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.common.SaveSearchManager;

/**
 * Makes saved search managers.
 */
public class SaveSearchManagerFactory {

    private SaveSearchManagerFactory() {
    }

    public static ISaveSearchManager make(ICS ics) {
        return new SaveSearchManager(ics);
    }
}
