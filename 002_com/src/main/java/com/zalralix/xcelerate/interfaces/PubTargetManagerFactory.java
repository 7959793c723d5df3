/*
 * Gives callers the publishing target manager, so that they depend on IPubTargetManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.PubTargetManager;

/**
 * Makes publishing target managers.
 */
public class PubTargetManagerFactory {

    private PubTargetManagerFactory() {
    }

    public static IPubTargetManager make(ICS ics) {
        return new PubTargetManager(ics);
    }
}
