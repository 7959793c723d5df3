/*
 * The manager of an attribute asset type.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

public interface IAttributeManager extends IAssetManager
{

}
