/*
 * A list of assets of possibly several types, seen either as one query list or as one query list
 * per asset type.
 */
package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

public interface ITypedQueryList
{
    IQueryList getQueryList() throws AssetException;

    IQueryListHash getQueryListHash() throws AssetException;
}
