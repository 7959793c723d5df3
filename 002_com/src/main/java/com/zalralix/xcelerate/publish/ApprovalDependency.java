/*
 * One approval dependency of a resource being published: the asset, by type and id, that must
 * be on the destination for the resource to be approved there.
 */
package com.zalralix.xcelerate.publish;

import java.io.Serializable;

/**
 * An asset a published resource depends on.
 */
public class ApprovalDependency implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String assetType;
    private final long assetID;

    public ApprovalDependency(String assetType, long assetID) {
        this.assetType = assetType;
        this.assetID = assetID;
    }

    public String getAssetType() {
        return assetType;
    }

    public long getAssetID() {
        return assetID;
    }
}
