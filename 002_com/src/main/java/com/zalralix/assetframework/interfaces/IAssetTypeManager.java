/*
 * Hands out the manager of each asset type.
 */
package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeManager
{
    IAssetManager locateAssetManager(String assetType) throws AssetException;
}
