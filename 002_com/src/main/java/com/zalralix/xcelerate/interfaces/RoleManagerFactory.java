/*
 * Gives callers the role manager, so that they depend on IRoleManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.roles.RoleManager;

/**
 * Makes role managers.
 */
public class RoleManagerFactory {

    private RoleManagerFactory() {
    }

    public static IRoleManager make(ICS ics) {
        return new RoleManager(ics);
    }
}
