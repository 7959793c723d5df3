/*
 * Index state of one asset type and subtype, with the fields indexed for it.
 */
package com.ralbevex.search.source;

import java.util.List;

/**
 * Type, subtype and field list are fixed. Only the status changes, through setStatus, which is how
 * setAssetTypeIndexStatus updates an existing entry in place.
 */
public class AssetTypeIndexStatusObjectImpl implements AssetIndexSourceMetadata.AssetTypeIndexStatusObject {

    private final String assetType;

    private final String subtype;

    private AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status;

    private final List<String> fields;

    public AssetTypeIndexStatusObjectImpl(String assetType, String subtype,
            AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status, List<String> fields) {
        this.assetType = assetType;
        this.subtype = subtype;
        this.status = status;
        // The field list is kept as given, without copying, so a caller that later edits that list
        // changes this entry and the text formatted from it.
        this.fields = fields;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getSubtype() {
        return subtype;
    }

    public AssetIndexSourceMetadata.AssetTypeIndexStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status) {
        this.status = status;
    }

    public List<String> getFields() {
        return fields;
    }
}
