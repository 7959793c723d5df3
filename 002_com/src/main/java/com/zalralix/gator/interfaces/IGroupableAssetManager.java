/*
 * The manager of an asset type whose assets have parents: roots, parents and ancestors.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/**
 * Root queries take a site plus a field and value pair. The list call and the count call take the
 * same arguments, so a count can be asked for without fetching the list.
 */
public interface IGroupableAssetManager extends IAssetManager
{
    String getParentType() throws AssetException;

    IList getRootAssets(String site, String field, String value) throws AssetException;

    int countRootAssets(String site, String field, String value) throws AssetException;

    /**
     * The all-parents and immediate-parents calls take the same list of assets and differ only in
     * depth.
     */
    IList getParentIdentifiers(IList assets) throws AssetException;

    IList getImmediateParentIdentifiers(IList assets) throws AssetException;

    /**
     * Takes an IQueryList and returns an ITypedQueryList of the ancestors.
     */
    ITypedQueryList getAncestors(IQueryList assets) throws AssetException;
}
