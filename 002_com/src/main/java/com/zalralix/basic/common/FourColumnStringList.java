/*
 * Fixed-size IList of four string columns, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1). It adds one column to the list before
 * it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

public class FourColumnStringList extends TripleStringList
{
    protected String column4Name;
    protected String[] column4Array;

    public FourColumnStringList(int numRows, String col1Name, String col2Name, String col3Name, String col4Name)
    {
        super(numRows, col1Name, col2Name, col3Name);
        column4Name = col4Name;
        column4Array = new String[numRows];
    }

    public void setRow(int row, String value1, String value2, String value3, String value4)
    {
        super.setRow(row, value1, value2, value3);
        column4Array[row] = value4;
    }

    public IList clone(String newName)
    {
        FourColumnStringList list = new FourColumnStringList(count, column1Name, column2Name, column3Name, column4Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        column4Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 4;
    }

    public String getColumnName(int i)
    {
        if (i == 3)
            return column4Name;
        return super.getColumnName(i);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        if (column.equals(column4Name))
            return column4Array[currentRow];
        return super.getValue(column);
    }
}
