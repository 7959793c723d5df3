/*
 * An asset instance that holds attribute values: read, set and clear them by attribute id,
 * optionally through a filter.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;

public interface IAttributableAssetInstance
{
    IListBasic getAttribute(String attributeAssetID);

    IListBasic getAttribute(String filterID, String attributeAssetID);

    void setAttribute(String attributeAssetID, IListBasic attributeValues) throws NoSuchFieldException;

    void setAttributeSingle(String attributeAssetID, String attributeName, String ordinal);

    void setAttributeSingle(ICS ics, String attributeAssetID, String attributeName, String ordinal, String fileAttributeClass, String folder);

    void setCgiAttribute(ICS ics, String attributeAssetID, IList attributeValues) throws NoSuchFieldException;

    void clearAttributes();
}
