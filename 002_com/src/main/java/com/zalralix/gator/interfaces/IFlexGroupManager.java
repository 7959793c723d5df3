/*
 * The manager of a flex parent (group) asset type.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

public interface IFlexGroupManager extends IAssetManager
{

}
