/*
 * The manager of a parent asset type: lists and counts the children of its assets.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IParentAssetManager extends IAssetManager
{
    IList getChildAssets(IList parents, String filters) throws AssetException;

    IList getImmediateChildren(String site, String field, String value) throws AssetException;

    int countImmediateChildren(String site, String field, String value) throws AssetException;
}
