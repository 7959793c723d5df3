/*
 * The event that an asset was added, updated or deleted.
 */
package com.zalralix.basic.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the asset and the kind of change it had. Listeners can also use a free map of extra
 * values.
 */
public class AssetEvent implements Event
{
    public enum Type
    {
        ADDED, UPDATED, DELETED
    }

    private final AssetId assetId;
    private final Type type;
    /**
     * Starts empty and is returned as is, not copied. Callers add to it through getProperties.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public AssetEvent(AssetId assetId, Type type)
    {
        this.assetId = assetId;
        this.type = type;
    }

    public AssetId getAssetId()
    {
        return assetId;
    }

    public Type getType()
    {
        return type;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }
}
