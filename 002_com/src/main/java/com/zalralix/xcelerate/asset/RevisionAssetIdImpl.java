/*
 * An asset id that also names the revision of the asset it was read from.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.RevisionAssetId;

/**
 * Asset id of a given revision of an asset.
 */
public class RevisionAssetIdImpl extends AssetIdImpl implements RevisionAssetId {

    private static final long serialVersionUID = 1L;

    private int revision;

    public RevisionAssetIdImpl(String type, long id) {
        super(type, id);
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }
}
