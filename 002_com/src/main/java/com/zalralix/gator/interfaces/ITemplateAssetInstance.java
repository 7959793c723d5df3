/*
 * A flex definition (template) asset: its attributes, filters and parent definitions, with their
 * required, multiple and ordinal settings.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface ITemplateAssetInstance
{
    void addAttribute(String attributeID, boolean required, int ordinal);

    void removeAttribute(String attributeID);

    boolean getAttributeRequired(String attributeID);

    int getAttributeOrdinal(String attributeID);

    IList getAttributeList();

    void addParentGroupTemplate(String templateID, boolean required, boolean multiple, int ordinal);

    void removeParentGroupTemplate(String templateID);

    boolean getParentGroupRequired(String templateID);

    boolean getParentGroupMultiple(String templateID);

    IList getParentGroupTemplates();

    void addFilter(String filterID, int ordinal);

    void clearFilters();

    IList getFilters();
}
