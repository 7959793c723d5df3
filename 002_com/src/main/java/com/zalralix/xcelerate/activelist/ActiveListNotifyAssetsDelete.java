/*
 * Removes deleted assets from every user's active list. The class listens for the
 * "deleteassets" event; register and deregister add or remove it with the event manager. It
 * supplies no rollback object.
 */
package com.zalralix.xcelerate.activelist;

import java.util.Map;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

/**
 * Event handler that updates the active list when assets are deleted.
 */
public class ActiveListNotifyAssetsDelete implements INotifiable {

    private final ICS ics;

    public ActiveListNotifyAssetsDelete(ICS ics) {
        this.ics = ics;
    }

    /** Registers this class as handler of the "deleteassets" event. */
    public void register() throws AssetException {
        IEventManager em = EventManagerFactory.make(ics);
        em.registerHandler(EVENT_DELETEASSETS, getClass().getName());
    }

    /** Removes this class as handler of the "deleteassets" event. */
    public void deregister() throws AssetException {
        IEventManager em = EventManagerFactory.make(ics);
        em.removeHandler(EVENT_DELETEASSETS, getClass().getName());
    }

    public IRollbackObject notify(String eventName, Map args) throws AssetException {
        if (EVENT_DELETEASSETS.equals(eventName)) {
            String assetType = (String) args.get(EVENTARG_ASSETTYPE);
            Map assetIDs = (Map) args.get(EVENTARG_ASSETIDS);
            if (assetType != null && assetType.length() > 0)
                new ActiveList(ics).deleteAssets(assetType, assetIDs);
        }
        return null;
    }
}
