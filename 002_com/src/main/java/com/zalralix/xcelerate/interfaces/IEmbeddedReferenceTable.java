/*
 * Declares the table of the assets that assets refer to inside their text.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import java.util.Map;

/**
 * The embedded references of assets.
 */
public interface IEmbeddedReferenceTable {

    void install() throws AssetException;

    void deinstall() throws AssetException;

    boolean hasReferences(String assettype, String assetid) throws AssetException;

    boolean isAssetReferenced(String assettype, String assetid) throws AssetException;

    IList getReferences(String assettype, String assetid) throws AssetException;

    IList getReferencedBy(String assettype, String assetid) throws AssetException;

    /**
     * Only the asset id is passed here, with no asset type, unlike the queries above, which take
     * both.
     */
    void deleteAsset(String assetid) throws AssetException;

    /**
     * The ids come as a raw Map, so the signature does not fix the key or value types.
     */
    void deleteAssets(Map assetids) throws AssetException;

    /**
     * The referenced assets come as two separate arrays, one of types and one of ids.
     */
    void setReferences(String type, String assetid, String[] reftypes, String[] refids) throws AssetException;

    /**
     * The batch form takes one type and id per asset, and for each asset its own row of reference
     * types and ids.
     */
    void setReferences(String[] types, String[] assetids, String[][] reftypes, String[][] refids) throws AssetException;
}
