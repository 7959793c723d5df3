/*
 * Fixed-size IList of two string columns, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1). It adds one column to the list before
 * it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

public class DoubleStringList extends SingleStringList
{
    protected String column2Name;
    protected String[] column2Array;

    public DoubleStringList(int numRows, String col1Name, String col2Name)
    {
        super(numRows, col1Name);
        column2Name = col2Name;
        column2Array = new String[numRows];
    }

    public void setRow(int row, String value1, String value2)
    {
        super.setRow(row, value1);
        column2Array[row] = value2;
    }

    public IList clone(String newName)
    {
        DoubleStringList list = new DoubleStringList(count, column1Name, column2Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        column2Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 2;
    }

    public String getColumnName(int i)
    {
        if (i == 1)
            return column2Name;
        return super.getColumnName(i);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        if (column.equals(column2Name))
            return column2Array[currentRow];
        return super.getValue(column);
    }
}
