/*
 * Query lists kept by asset type.
 */
package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;

public interface IQueryListHash
{
    void add(String assetType, IQueryList list);

    IQueryList getList(String assetType);

    Enumeration getTypes();
}
