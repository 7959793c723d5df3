/*
 * The manager of the page definition type: page definitions are flex definitions that name the
 * attributes and filters of the pages that use them.
 */
package com.zalralix.gator.page;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.common.BaseFlexDefManager;

public class PageDefinitionManager extends BaseFlexDefManager
{
    public ComplexAsset create(Long id)
    {
        return new BaseFlexDefInstance(csHandle, assetPrimaryTableName, id);
    }
}
