/*
 * Removes the web references of assets after they are deleted. The class listens for the
 * "deleteassets" event. register and deregister add or remove this class with the event manager
 * built from the stored ics. When the event fires, notify reads the asset type and the map of ids
 * from the arguments. For each id it calls WebReferencesManager.save with a new asset id, two
 * nulls and false. It never supplies a rollback object.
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
 * Event handler that updates the web references of assets when they are deleted.
 */
public class WebReferencesNotifyAssetsDelete implements INotifiable {
    /**
     * ICS object instance for communication.
     */
    private ICS ics = null;

    /**
     * Constructor
     *
     * @param ics ICS object instance for communication.
     */
    public WebReferencesNotifyAssetsDelete(ICS ics) {
        this.ics = ics;
    }

    /**
     * Registers this class as handler of the "deleteassets" event.
     */
    public void register() throws AssetException {
        // Only the class name is registered, not this instance, so nothing set on this object is
        // recorded with the handler.
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassets", this.getClass().getName());
    }

    /**
     * Removes this class as handler of the "deleteassets" event.
     */
    public void deregister() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassets", this.getClass().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRollbackObject notify(String eventName, Map arguments) throws AssetException {

        // The manager is built before the event name is checked, so it is created even for events
        // that are then ignored.
        WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
        // Only "deleteassets" is handled; any other name returns null with no work done, and a
        // null event name throws NullPointerException here.
        if (eventName.equals("deleteassets")) {
            String assettype = (String) arguments.get("assettype");
            Map assetIDs = (Map) arguments.get("assetids");
            // A missing or empty asset type, or a missing or empty id map, skips all work.
            if (assettype != null && assettype.length() > 0
                    && assetIDs != null && assetIDs.size() > 0) {
                // Only the map's values are used and its keys are ignored. Each value must be a
                // String holding a decimal long, so "1234" becomes 1234L. A non-String value
                // throws ClassCastException and a non-numeric one throws NumberFormatException,
                // and either one stops the remaining ids.
                for (Object id : assetIDs.values()) {
                    webReferencesManager.save(new AssetIdImpl(assettype, new Long((String) id)), null,
                            null, false);
                }
            }
        }
        // A null return means no rollback work is offered for this event.
        return null;
    }

}
