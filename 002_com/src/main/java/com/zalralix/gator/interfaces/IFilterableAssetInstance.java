/*
 * An asset instance that a flex filter works on: its identity, its attribute values and the
 * derived values the filter adds to it.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.IListBasic;

public interface IFilterableAssetInstance
{
    String getAssetID();

    String getName();

    String getAssetTypeName();

    String getGroupTypeName();

    IListBasic getAttribute(String attributeAssetID);

    void addDerivedDataValue(String filterID, String attributeAssetID, String attributeValue);

    void addDerivedDataValue(String filterID, String attributeAssetID, String fileName, FTVAL attributeFile);

    void addDerivedDataValue(String filterID, String attributeAssetID, String fileName, String attributeOrdinal, FTVAL attributeFile, String attributeFolder);
}
