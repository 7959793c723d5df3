/*
 * The manager of a flex definition (template) asset type.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface ITemplateAssetManager extends IAssetManager
{
    IList getAttributes(String templateID) throws AssetException;

    IList getLegalChildren(String templateID) throws AssetException;

    IList getAttributeInfo(String templateID) throws AssetException;

    /**
     * Works on an IQueryList of many templates at once, where the methods above take a single
     * template id.
     */
    IQueryList getCompleteAttributes(IQueryList templates) throws AssetException;

    /**
     * The IFilterInfo gives the template's filter ids through getFilters, and an attribute info
     * list for each filter through getAttributeInfo(filterID).
     */
    IFilterInfo getDerivedInfo(String templateID) throws AssetException;

    IQueryList getAllTypes(String site, IList templates, boolean partial) throws AssetException;
}
