/*
 * Makes the record of one asset published with a published asset.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.xcelerate.publish.PublishSubAsset;

/**
 * Makes published sub-assets.
 */
public class PublishSubAssetFactory {

    private PublishSubAssetFactory() {
    }

    public static IPublishSubAsset make(String assetType, Long assetID, Integer assetVersion, String assetDate) {
        return new PublishSubAsset(assetType, assetID, assetVersion, assetDate);
    }
}
