/*
 * The manager of a flex asset type: its assets are flex instances whose parents (of the type's
 * flex parent type) are the rows of that parent type's _Group table that name them as child.
 */
package com.zalralix.gator.flexassets;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.common.BaseFlexManager;

public class FlexAssetManager extends BaseFlexManager
{
    public ComplexAsset create(Long id)
    {
        return new BaseFlexInstance(csHandle, assetPrimaryTableName, id);
    }
}
