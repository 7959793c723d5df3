/*
 * Gives callers the alias manager, so that they depend on IAliasManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.AliasManager;

/**
 * Makes alias managers.
 */
public class AliasManagerFactory {

    private AliasManagerFactory() {
    }

    public static IAliasManager make(ICS ics) {
        return new AliasManager(ics);
    }
}
