/*
 * One asset published as part of a published asset.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A sub-asset of a published asset.
 */
public interface IPublishSubAsset {

    String getAssetType();

    Long getAssetID();

    /** The published version, or null. */
    Integer getAssetVersion();

    /** The asset's update date, in JDBC format. */
    String getAssetDate();
}
