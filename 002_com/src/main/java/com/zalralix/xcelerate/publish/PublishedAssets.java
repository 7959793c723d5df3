/*
 * The assets recorded as published by one publish, in the order added.
 */
package com.zalralix.xcelerate.publish;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;

/**
 * Implementation of IPublishedAssets.
 */
public class PublishedAssets implements IPublishedAssets {

    private final Vector<IPublishedAsset> assets = new Vector<IPublishedAsset>();

    public void addAsset(IPublishedAsset asset) {
        assets.add(asset);
    }

    public int getAssetCount() {
        return assets.size();
    }

    public Enumeration getAssets() {
        return Collections.enumeration(assets);
    }
}
