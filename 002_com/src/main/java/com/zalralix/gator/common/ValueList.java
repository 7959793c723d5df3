/*
 * The values of one attribute as an IListBasic: a value column and an ordinal column, filled row
 * by row with setRow (rows counted from 0). The values are plain strings, so no column holds
 * file contents.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.IListBasic;

public class ValueList extends DoubleStringList implements IListBasic
{
    public ValueList(int size)
    {
        super(size, "value", "ordinal");
    }

    public FTVAL getFileContents(String column) throws NoSuchFieldException
    {
        getValue(column);
        return null;
    }
}
