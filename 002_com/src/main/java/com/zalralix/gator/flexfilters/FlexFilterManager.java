/*
 * The manager of a flex filter type: its assets are FlexFilterInstances.
 */
package com.zalralix.gator.flexfilters;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;

public class FlexFilterManager extends AssetManager
{
    public ComplexAsset create(Long id)
    {
        return new FlexFilterInstance(csHandle, assetPrimaryTableName, id);
    }
}
