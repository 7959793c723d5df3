/*
 * Declares the active list: the assets each user has put on the list of assets they work on,
 * kept one row per user and asset.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import java.util.Map;

/**
 * The active list of assets of each user.
 */
public interface IActiveList {

    void install(String aclList) throws AssetException;

    void deinstall() throws AssetException;

    /** Returns a new, unsaved item. */
    IActiveItem create();

    IActiveItem loadID(String activeID) throws AssetException;

    /** Returns the user's item for the asset, or null. */
    IActiveItem find(String userID, String assetType, Long assetID) throws AssetException;

    void save(IActiveItem item) throws AssetException;

    void delete(String activeID) throws AssetException;

    IActiveItem[] getUserList(String userID, String pubid, String assetType) throws AssetException;

    IActiveItem[] getUserList(String userID, String pubid, String[] assetTypes) throws AssetException;

    void deleteAsset(String assetType, Long assetID) throws AssetException;

    void deleteUserAsset(String userID, Long assetID) throws AssetException;

    void deleteAssets(String assettype, Map assetids) throws AssetException;
}
