/*
 * The manager of relationship (recommendation) assets.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetManager;

public interface IRelationshipManager extends IAssetManager
{

}
