/*
 * An asset instance that has parent assets.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IGroupableAssetInstance
{
    IList getParentAssetIDs();

    void addParentAssetID(String assetID);

    void deleteParentAssetID(String assetID);

    void clearParentAssetIDs();
}
