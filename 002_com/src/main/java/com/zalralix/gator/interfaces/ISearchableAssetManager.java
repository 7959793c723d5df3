/*
 * The manager of an asset type whose assets can be searched by attribute values.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface ISearchableAssetManager extends IAssetManager
{
    /**
     * Takes a site, an IQueryList of assets and a search state. countAssets takes the same
     * arguments and returns an int instead of the list.
     */
    IQueryList getAssetList(String site, IQueryList assets, ISearchState searchState) throws AssetException;

    int countAssets(String site, IQueryList assets, ISearchState searchState) throws AssetException;

    /**
     * The attribute is named by an attribute type name and an id. The count variant takes the same
     * arguments and returns an int.
     */
    IQueryList lookupAttributeValues(String site, IQueryList assets, ISearchState searchState, String attributeTypeName, String attributeID, boolean immediateOnly) throws AssetException;

    int countAttributeValues(String site, IQueryList assets, ISearchState searchState, String attributeTypeName, String attributeID, boolean immediateOnly) throws AssetException;

    /**
     * Unlike the lookups above, these take no site or search state, only the assets and their
     * asset type.
     */
    IQueryList lookupAttributeValuesByAsset(IQueryList assets, String assetType, String attributeID, boolean immediateOnly) throws AssetException;

    int countAttributeValuesByAsset(IQueryList assets, String assetType, String attributeID, boolean immediateOnly) throws AssetException;
}
