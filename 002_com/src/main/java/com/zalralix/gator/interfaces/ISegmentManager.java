/*
 * Manages segment assets and the rule sets they are encoded in.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

public interface ISegmentManager extends IAssetManager
{

}
