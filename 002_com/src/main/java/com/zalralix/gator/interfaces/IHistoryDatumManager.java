/*
 * The manager of history visitor data assets.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IHistoryDatumManager extends IAssetManager
{
    /** The history types that hold the given attribute. */
    IList getTypesForAttribute(String attributeID) throws AssetException;
}
