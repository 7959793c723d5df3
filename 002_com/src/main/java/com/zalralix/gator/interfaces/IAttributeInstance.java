/*
 * An attribute asset: its value type, how its values are entered and the asset type it refers to.
 */
package com.zalralix.gator.interfaces;

public interface IAttributeInstance
{
    int getType();

    int getValueMethod();

    String getAssetType();
}
