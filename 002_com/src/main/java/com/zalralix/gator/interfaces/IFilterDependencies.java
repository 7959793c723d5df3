/*
 * Collects the assets a filter depends on, so they are published along with it.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IFilterDependencies
{
    void addExistsToDeps(String assetType, String assetID) throws AssetException;
}
