/*
 * Makes the record of a published asset from its key and the assets published with it.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.xcelerate.publish.PublishedAsset;

/**
 * Makes published assets.
 */
public class PublishedAssetFactory {

    private PublishedAssetFactory() {
    }

    public static IPublishedAsset make(IPublishKey key, IPublishSubAssets subAssets) {
        return new PublishedAsset(key, subAssets);
    }
}
