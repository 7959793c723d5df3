/*
 * Fixed-size IList of three string columns, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1). It adds one column to the list before
 * it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

public class TripleStringList extends DoubleStringList
{
    protected String column3Name;
    protected String[] column3Array;

    public TripleStringList(int numRows, String col1Name, String col2Name, String col3Name)
    {
        super(numRows, col1Name, col2Name);
        column3Name = col3Name;
        column3Array = new String[numRows];
    }

    public void setRow(int row, String value1, String value2, String value3)
    {
        super.setRow(row, value1, value2);
        column3Array[row] = value3;
    }

    public IList clone(String newName)
    {
        TripleStringList list = new TripleStringList(count, column1Name, column2Name, column3Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i], column3Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        column3Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 3;
    }

    public String getColumnName(int i)
    {
        if (i == 2)
            return column3Name;
        return super.getColumnName(i);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        if (column.equals(column3Name))
            return column3Array[currentRow];
        return super.getValue(column);
    }
}
