/*
 * The manager of an asset type whose assets hold attribute values.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface IAttributableAssetManager extends IAssetManager
{
    /** The asset type of the attributes of this type. */
    String getAttributeAssetType() throws AssetException;
}
