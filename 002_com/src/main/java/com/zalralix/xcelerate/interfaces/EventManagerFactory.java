/*
 * Gives callers the event manager, kept in the CSEvents table, so that they depend on
 * IEventManager only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.common.EventManager;

/**
 * Makes event managers.
 */
public class EventManagerFactory {

    private EventManagerFactory() {
    }

    public static IEventManager make(ICS ics) {
        return new EventManager(ics);
    }
}
