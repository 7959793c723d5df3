/*
 * The manager of a parent asset type: lists and counts the children of its assets.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface IParentAssetManager extends IAssetManager
{
    IList getChildAssets(IList parents, String filters) throws AssetException;

    IList getImmediateChildren(String site, String field, String value) throws AssetException;

    int countImmediateChildren(String site, String field, String value) throws AssetException;

    /** The leaf (non-parent) assets below the given parents, by asset type. */
    ITypedQueryList getLeafChildren(IQueryList parents) throws AssetException;
}
