/*
 * Gives callers the lock manager, so that they depend on ILockManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.common.LockManager;

/**
 * Makes lock managers.
 */
public class LockManagerFactory {

    private LockManagerFactory() {
    }

    public static ILockManager make(ICS ics) {
        return new LockManager();
    }
}
