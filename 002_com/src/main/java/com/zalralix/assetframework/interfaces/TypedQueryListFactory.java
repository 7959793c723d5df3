/*
 * Makes typed query lists: from one list with an asset type column, or from lists kept by type.
 */
package com.zalralix.assetframework.interfaces;

import com.zalralix.assetframework.common.QueryListHash;
import com.zalralix.assetframework.common.TypedQueryList;
import com.zalralix.basic.interfaces.IQueryList;

public class TypedQueryListFactory
{
    private TypedQueryListFactory()
    {
    }

    public static ITypedQueryList makeGlobal(String typeColumn, IQueryList list)
    {
        return new TypedQueryList(typeColumn, list);
    }

    public static ITypedQueryList makeTyped(String typeColumn, IQueryListHash hash)
    {
        return new TypedQueryList(typeColumn, hash);
    }

    public static IQueryListHash makeQueryListHash()
    {
        return new QueryListHash();
    }
}
