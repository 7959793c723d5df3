/*
 * An asset recorded as published, with the assets published with it.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A published asset.
 */
public interface IPublishedAsset {

    IPublishKey getKey();

    IPublishSubAssets getSubAssets();
}
