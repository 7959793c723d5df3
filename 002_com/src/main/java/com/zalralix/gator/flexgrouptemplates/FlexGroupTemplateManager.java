/*
 * The manager of a flex parent definition type: its assets are FlexGroupTemplateInstances.
 */
package com.zalralix.gator.flexgrouptemplates;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexDefManager;

public class FlexGroupTemplateManager extends BaseFlexDefManager
{
    public ComplexAsset create(Long id)
    {
        return new FlexGroupTemplateInstance(csHandle, assetPrimaryTableName, id);
    }
}
