/*
 * The attributes that each filter of a definition derives.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.util.Enumeration;

public interface IFilterInfo
{
    /** The filter ids of the definition. */
    Enumeration getFilters();

    /** The attributes the filter derives. */
    IList getAttributeInfo(String filterID);
}
