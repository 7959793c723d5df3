/*
 * Query lists kept by asset type, in the order the types were added; adding a type again
 * replaces its list.
 */
package com.zalralix.assetframework.common;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class QueryListHash implements IQueryListHash
{
    private final Map<String, IQueryList> lists = new LinkedHashMap<String, IQueryList>();

    public QueryListHash()
    {
    }

    public void add(String assetType, IQueryList list)
    {
        lists.put(assetType, list);
    }

    public IQueryList getList(String assetType)
    {
        return lists.get(assetType);
    }

    public Enumeration getTypes()
    {
        return new Vector<String>(lists.keySet()).elements();
    }
}
