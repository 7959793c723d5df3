/*
 * Fixed-size IList of six string columns, filled row by row with setRow (rows counted from 0)
 * and read through the IList calls (rows counted from 1). It adds one column to the list before
 * it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

/**
 * Each column level stores its own array and name. Every overridden method handles the sixth
 * column here and hands the other five to FiveColumnStringList.
 */
public class SixColumnStringList extends FiveColumnStringList
{
    protected String column6Name;
    protected String[] column6Array;

    public SixColumnStringList(int numRows, String col1Name, String col2Name, String col3Name, String col4Name, String col5Name, String col6Name)
    {
        super(numRows, col1Name, col2Name, col3Name, col4Name, col5Name);
        column6Name = col6Name;
        column6Array = new String[numRows];
    }

    /**
     * The first five values go through the parent's setRow, so its index rules also apply to the
     * sixth value: the row must be from 0 to numRows - 1.
     */
    public void setRow(int row, String value1, String value2, String value3, String value4, String value5, String value6)
    {
        super.setRow(row, value1, value2, value3, value4, value5);
        column6Array[row] = value6;
    }

    /**
     * Builds a new list of the same size and copies all six values of each row into it, so the
     * clone has its own arrays.
     */
    public IList clone(String newName)
    {
        SixColumnStringList list = new SixColumnStringList(count, column1Name, column2Name, column3Name, column4Name, column5Name, column6Name);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i], column5Array[i], column6Array[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        // Clears the sixth column first, then lets the parent levels clear theirs.
        column6Array = null;
        super.flush();
    }

    public int numColumns()
    {
        return 6;
    }

    /**
     * Index 5 is the sixth column. Indexes 0 to 4 are answered by the parent levels.
     */
    public String getColumnName(int i)
    {
        if (i == 5)
            return column6Name;
        return super.getColumnName(i);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        // The sixth column is checked first. If it shares a name with an earlier column, its value
        // is the one returned.
        if (column.equals(column6Name))
            return column6Array[currentRow];
        return super.getValue(column);
    }
}
