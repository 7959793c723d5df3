/*
 * The manager of a flex definition type: its assets are FlexTemplateInstances.
 */
package com.zalralix.gator.flextemplates;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexDefManager;

public class FlexTemplateManager extends BaseFlexDefManager
{
    public ComplexAsset create(Long id)
    {
        return new FlexTemplateInstance(csHandle, assetPrimaryTableName, id);
    }
}
