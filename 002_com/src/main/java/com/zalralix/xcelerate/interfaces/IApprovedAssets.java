/*
 * Declares the approval system: what happens to approvals when assets are saved or committed,
 * and which approved assets a publishing target holds or can publish.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;

/**
 * Approved assets.
 */
public interface IApprovedAssets {

    void noteAssetSaved(String assetType, Long assetID, String pubid, String updatedDate, boolean bTouched) throws AssetException;

    void noteAssetCommitted(String assetType, Long assetID, String pubid, String updatedDate, boolean bTouched) throws AssetException;

    /** The keys of the approved assets ready to publish to the target. */
    IPublishKey[] getPublishableAssets(Long targetID) throws AssetException;

    /** The approved assets held back from the target by unapproved dependencies. */
    IList getHeldAssets(Long targetID) throws AssetException;
}
