/*
 * One asset published with a published asset: its type, id, version (or null) and update date.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishSubAsset;

/**
 * Implementation of IPublishSubAsset.
 */
public class PublishSubAsset implements IPublishSubAsset {

    private final String assetType;
    private final Long assetID;
    private final Integer assetVersion;
    private final String assetDate;

    public PublishSubAsset(String assetType, Long assetID, Integer assetVersion, String assetDate) {
        this.assetType = assetType;
        this.assetID = assetID;
        this.assetVersion = assetVersion;
        this.assetDate = assetDate;
    }

    public String getAssetType() {
        return assetType;
    }

    public Long getAssetID() {
        return assetID;
    }

    public Integer getAssetVersion() {
        return assetVersion;
    }

    public String getAssetDate() {
        return assetDate;
    }
}
