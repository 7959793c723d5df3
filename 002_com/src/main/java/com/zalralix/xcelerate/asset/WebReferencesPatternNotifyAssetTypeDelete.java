/*
 * Deletes all web reference patterns of an asset type when that type is deleted. The class listens
 * for the "deleteassettype" event. WebReferencesPattern.install registers it and deinstall removes
 * it, both through the event manager built from the stored ics. When the event fires, notify reads
 * the type name from the arguments and passes it to WebReferencesPattern.delete(String). It never
 * supplies a rollback object.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Event handler that deletes the web reference patterns of an asset type when the type is deleted.
 */
public class WebReferencesPatternNotifyAssetTypeDelete implements INotifiable {
    /**
     * ICS object instance for communication.
     */
    private ICS ics = null;

    /**
     * Constructor
     *
     * @param ics ICS object instance for communication.
     */
    public WebReferencesPatternNotifyAssetTypeDelete(ICS ics) {
        this.ics = ics;
    }

    /**
     * Registers this class as handler of the "deleteassettype" event.
     */
    public void register() throws AssetException {
        // Registration records only the class name under "deleteassettype", not this instance or
        // its ics.
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassettype", this.getClass().getName());
    }

    /**
     * Removes this class as handler of the "deleteassettype" event.
     */
    public void deregister() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassettype", this.getClass().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRollbackObject notify(String eventName, Map arguments) throws AssetException {

        // Built before the event name is checked, so it is created even when the event is ignored.
        WebReferencesPattern webReferencesPattern = new WebReferencesPattern(ics);
        // Any other event name does nothing, and a null event name throws NullPointerException
        // here.
        if (eventName.equals("deleteassettype")) {
            String assetType = (String) arguments.get("assettype");
            // A missing or empty type deletes nothing, so an empty type never reaches the DELETE
            // statement.
            if (assetType != null && assetType.length() > 0) {
                webReferencesPattern.delete(assetType);
            }
        }
        // No rollback object is returned, so the deleted pattern rows are not restored by this
        // handler.
        return null;
    }

}
