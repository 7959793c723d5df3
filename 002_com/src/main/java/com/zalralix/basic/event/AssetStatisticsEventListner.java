/*
 * Stores each asset statistics event in the asset statistics table, through the ICS the event
 * was raised on; an event without an ICS cannot be stored.
 */
package com.zalralix.basic.event;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.query.AssetStatisticsStorage;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

import java.util.Collections;

public class AssetStatisticsEventListner implements Listener<AssetStatisticsItem>
{
    public AssetStatisticsEventListner()
    {
    }

    public void onEvent(AssetStatisticsItem item) throws EventException
    {
        ICS ics = item instanceof AssetStatisticsItemImpl ? ((AssetStatisticsItemImpl) item).getICS() : null;
        if (ics == null)
            throw new EventException("No ICS to store the asset statistics event " + item);
        new AssetStatisticsStorage(ics).save(Collections.singletonList(item));
    }
}
