/*
 * An asset recorded as published: its publish key and the assets published with it.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;

/**
 * Implementation of IPublishedAsset.
 */
public class PublishedAsset implements IPublishedAsset {

    private final IPublishKey key;
    private final IPublishSubAssets subAssets;

    public PublishedAsset(IPublishKey key, IPublishSubAssets subAssets) {
        this.key = key;
        this.subAssets = subAssets;
    }

    public IPublishKey getKey() {
        return key;
    }

    public IPublishSubAssets getSubAssets() {
        return subAssets;
    }
}
