/*
 * A fixed-size list of asset ids in one column, "assetid", filled row by row with setRow (rows
 * counted from 0).
 */
package com.zalralix.assetframework.common;

import com.zalralix.basic.common.SingleStringList;

public class AssetList extends SingleStringList
{
    public AssetList(int numRows)
    {
        super(numRows, "assetid");
    }
}
