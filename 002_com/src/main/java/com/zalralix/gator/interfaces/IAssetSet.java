/*
 * A set of flex assets, given as a list of assets or as the result of a search, and the questions
 * asked of it: its assets and their count, the values of their attributes and their ratings.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Locale;

public interface IAssetSet
{
    void setLocale(Locale locale);

    void setDeptype(int deptype);

    /** The set of one asset. */
    void setSingleAsset(String assetType, String assetID) throws AssetException;

    /** The given assets, restricted to the listed asset types (all when null). */
    void setListedAssets(IList assetTypes, ITypedQueryList assets) throws AssetException;

    /** The assets of the listed types on the site that meet the search state. */
    void setSearchedAssets(String site, IList assetTypes, ISearchState searchState, boolean fixedList) throws AssetException, NoSuchFieldException;

    IList getAssets(IList sortOrder, int maxCount, int methodology, boolean immediateOnly, boolean distinctOnly) throws AssetException;

    int getAssetCount(IList constraints, boolean immediateOnly, boolean distinctOnly) throws AssetException;

    IList getAttributeValues(int ordering, String attributeTypeName, String attributeName) throws AssetException;

    IList getAttributeValues(int ordering, String attributeTypeName, String attributeName, boolean immediateOnly) throws AssetException;

    IList getAttributeValuesByRevision(int ordering, String attributeTypeName, String attributeName, boolean immediateOnly, IList values) throws AssetException;

    int getAttributeValueCount(String attributeTypeName, String attributeName, boolean immediateOnly) throws AssetException;

    /** Registers, for each asset and attribute, the values as a list named prefix:assetid:attribute. */
    void getMultipleAttributeValues(IList attributes, String prefix, boolean namespace, boolean immediateOnly) throws AssetException;

    void getMultipleAttributeValuesByRevision(IList attributes, String prefix, boolean immediateOnly, TripleStringList values) throws AssetException;

    void establishRatings(int defaultRating) throws AssetException;
}
