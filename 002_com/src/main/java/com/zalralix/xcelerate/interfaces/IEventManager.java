/*
 * Declares the event registry: handler classes registered by event name, and triggering an
 * event so that every registered handler is notified.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import java.util.Map;

/**
 * The registry of event handlers.
 */
public interface IEventManager {

    void install() throws AssetException;

    void deinstall() throws AssetException;

    void registerHandler(String eventName, String className) throws AssetException;

    /** Notifies every handler of the event; the result undoes what the handlers did. */
    IRollbackObject triggerEvent(String eventName, Map args) throws AssetException;

    void removeHandler(String eventName, String className) throws AssetException;

    void removeEvent(String eventName) throws AssetException;
}
