/*
 * Fixed-size IList of one string column, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1).
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.xcelerate.util.BaseList;

/**
 * Values are stored in an array indexed from 0 and sized once at construction. The list can never
 * hold more than numRows rows.
 */
public class SingleStringList extends BaseList
{
    protected String column1Name;
    protected String[] column1Array;

    public SingleStringList(int numRows, String col1Name)
    {
        super(numRows);
        column1Name = col1Name;
        // Every slot starts as null until setRow fills it.
        column1Array = new String[numRows];
    }

    /**
     * The row must be from 0 to numRows - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRow(int row, String value1)
    {
        column1Array[row] = value1;
    }

    /**
     * Copies each value into a new array, so later setRow calls on either list do not affect the
     * other.
     */
    public IList clone(String newName)
    {
        SingleStringList list = new SingleStringList(count, column1Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        // Releases the values array. After this, no values can be read from the list.
        column1Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 1;
    }

    public String getColumnName(int i)
    {
        if (i == 0)
            return column1Name;
        return null;
    }

    public Object getObject(String column) throws NoSuchFieldException
    {
        return getValue(column);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        // The column name must match exactly, including case. Any other name throws
        // NoSuchFieldException.
        if (column.equals(column1Name))
            return column1Array[currentRow];
        throw new NoSuchFieldException(column);
    }
}
