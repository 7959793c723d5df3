/*
 * The assets recorded as published by one publish.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.Enumeration;

/**
 * Published assets.
 */
public interface IPublishedAssets {

    void addAsset(IPublishedAsset asset);

    int getAssetCount();

    /** Enumerates the IPublishedAsset elements. */
    Enumeration getAssets();
}
