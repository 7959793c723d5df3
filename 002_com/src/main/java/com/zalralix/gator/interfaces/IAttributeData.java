/*
 * The definition of one attribute: id, value type, embedded type and, for asset links, the asset
 * type it links to.
 */
package com.zalralix.gator.interfaces;

public interface IAttributeData
{
    String getID();

    int getType();

    int getEmbeddedType();

    String getAssetType();
}
