/*
 * Fixed-size IList of five string columns, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1). It adds one column to the list before
 * it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

public class FiveColumnStringList extends FourColumnStringList
{
    protected String column5Name;
    protected String[] column5Array;

    public FiveColumnStringList(int numRows, String col1Name, String col2Name, String col3Name, String col4Name, String col5Name)
    {
        super(numRows, col1Name, col2Name, col3Name, col4Name);
        column5Name = col5Name;
        column5Array = new String[numRows];
    }

    public void setRow(int row, String value1, String value2, String value3, String value4, String value5)
    {
        super.setRow(row, value1, value2, value3, value4);
        column5Array[row] = value5;
    }

    public IList clone(String newName)
    {
        FiveColumnStringList list = new FiveColumnStringList(count, column1Name, column2Name, column3Name, column4Name, column5Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i], column5Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        column5Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 5;
    }

    public String getColumnName(int i)
    {
        if (i == 4)
            return column5Name;
        return super.getColumnName(i);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        if (column.equals(column5Name))
            return column5Array[currentRow];
        return super.getValue(column);
    }
}
