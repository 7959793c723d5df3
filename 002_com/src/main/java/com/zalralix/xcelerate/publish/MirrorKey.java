/*
 * The publish key of an asset published by mirroring: the asset's type and id. Its unique string
 * has the form "type:id"; keys are equal when their unique strings are.
 */
package com.zalralix.xcelerate.publish;

import java.io.Serializable;

import com.zalralix.xcelerate.interfaces.IMirrorKey;

/**
 * The publish key of a mirrored asset.
 */
public class MirrorKey implements IMirrorKey, Serializable {

    private static final long serialVersionUID = 1L;

    public final String assetType;
    public final Long assetID;

    public MirrorKey(String assetType, Long assetID) {
        this.assetType = assetType;
        this.assetID = assetID;
    }

    public String getAssetType() {
        return assetType;
    }

    public Long getAssetID() {
        return assetID;
    }

    public String getUniqueString() {
        return assetType + ":" + assetID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MirrorKey && getUniqueString().equals(((MirrorKey) o).getUniqueString());
    }

    @Override
    public int hashCode() {
        return getUniqueString().hashCode();
    }

    @Override
    public String toString() {
        return getUniqueString();
    }
}
