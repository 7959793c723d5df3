/*
 * The manager of an asset type whose assets are built from templates.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface ITemplateableAssetManager extends IAssetManager
{
    IList getTypedAssets(String site, IList templates) throws AssetException;

    IList getSortedTypedAssets(String site, IList templates) throws AssetException;
}
