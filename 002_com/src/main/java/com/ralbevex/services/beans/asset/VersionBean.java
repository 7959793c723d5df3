/*
 * One asset at one revision, as recorded for a queued publish session. The version stays null
 * when no revision number was recorded.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetId;

public class VersionBean {

    private AssetId asset;
    private Integer version;

    public AssetId getAsset() {
        return asset;
    }

    public void setAsset(AssetId asset) {
        this.asset = asset;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
