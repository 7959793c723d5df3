/*
 * Base of the listeners to asset events: onEvent hands each event to assetAdded, assetUpdated or
 * assetDeleted by its type. init gives the listener the ICS it works with.
 */
package com.zalralix.basic.event;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

public abstract class AbstractAssetEventListener implements Listener<AssetEvent>
{
    protected ICS ics;

    public void init(ICS ics)
    {
        this.ics = ics;
    }

    public abstract void assetAdded(AssetId id);

    public abstract void assetUpdated(AssetId id);

    public abstract void assetDeleted(AssetId id);

    public void onEvent(AssetEvent e) throws EventException
    {
        switch (e.getType())
        {
            case ADDED:
                assetAdded(e.getAssetId());
                break;
            case UPDATED:
                assetUpdated(e.getAssetId());
                break;
            case DELETED:
                assetDeleted(e.getAssetId());
                break;
        }
    }

    /** Receives an event from the asset event dispatcher; handled as onEvent. */
    public void eventPerformed(AssetEvent e) throws EventException
    {
        onEvent(e);
    }
}
