/*
 * The manager of scalar visitor data assets.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IScalarDatumManager extends IAssetManager
{
    /** The scalar data of a site, optionally only those of one type. */
    IList getDatumList(String type, String siteId) throws AssetException;
}
