/*
 * The assets published as part of a published asset.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.Enumeration;

/**
 * Sub-assets of a published asset.
 */
public interface IPublishSubAssets {

    void add(IPublishSubAsset asset);

    /** Tells whether the list misses assets that were not published. */
    boolean isIncomplete();

    /** Enumerates the IPublishSubAsset elements. */
    Enumeration getAll();
}
