/*
 * Declares the subtypes kept for asset types.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The subtypes of asset types.
 */
public interface IAssetSubtypes {

    /** Enables a subtype of the asset type in the site. */
    void add(String assetType, Long pubid, String subtype) throws AssetException;

    /** Removes every subtype of the asset type. */
    void deleteAssetType(String assetType) throws AssetException;
}
