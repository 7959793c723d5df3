/*
 * Builds an event handler from the class name it was registered under: the class must implement
 * INotifiable and have a public constructor taking the ICS.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Makes event handlers.
 */
public class NotifiableFactory {

    private NotifiableFactory() {
    }

    public static INotifiable make(ICS ics, String className) throws AssetException {
        try {
            Class<?> c = Class.forName(className);
            return (INotifiable) c.getConstructor(ICS.class).newInstance(ics);
        } catch (ReflectiveOperationException e) {
            throw new AssetException("Cannot create event handler " + className + ": " + e, e);
        } catch (ClassCastException e) {
            throw new AssetException("Event handler " + className + " is not an INotifiable", e);
        }
    }
}
