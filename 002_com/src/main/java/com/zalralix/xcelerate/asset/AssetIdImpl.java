/*
 * The plain asset id: an asset type name and a numeric object id. Two ids are equal when both
 * parts are, and toString gives the "type:id" form that attribute values are parsed from.
 */
package com.zalralix.xcelerate.asset;

import java.io.Serializable;

import com.ralbevex.assetapi.data.AssetId;

/**
 * Implementation of AssetId holding an asset type and an object id.
 */
public class AssetIdImpl implements AssetId, Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final long id;

    public AssetIdImpl(String type, long id) {
        this.type = type;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AssetId))
            return false;
        AssetId other = (AssetId) o;
        return id == other.getId() && (type == null ? other.getType() == null : type.equals(other.getType()));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
