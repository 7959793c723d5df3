/*
 * The manager of a flex definition type (definitions of flex assets or of flex parents): besides
 * what every asset manager does, it finds a definition by its name, the subtype of the assets
 * that use it.
 */
package com.zalralix.gator.common;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.basic.interfaces.AssetException;

public abstract class BaseFlexDefManager extends AssetManager
{
    /** The id of the definition named subtype, or null when there is none. */
    public String loadType(String subtype) throws AssetException
    {
        return subtype == null ? null : locate(subtype);
    }
}
