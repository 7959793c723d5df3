/*
 * IList of two string columns (or the columns a subclass names) that grows as rows are added with
 * addRow; rows are read through the IList calls, the first row being 1.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;

import java.util.ArrayList;
import java.util.List;

public class DoubleDynamicStringList extends BaseList
{
    protected String[] columnNames;
    /**
     * Each row is one array holding its values in the same order as columnNames.
     */
    protected List<String[]> rows = new ArrayList<String[]>();

    public DoubleDynamicStringList(String col1Name, String col2Name)
    {
        this(new String[] {col1Name, col2Name});
    }

    protected DoubleDynamicStringList(String[] names)
    {
        super(0);
        columnNames = names;
    }

    public void addRow(String value1, String value2)
    {
        addValues(new String[] {value1, value2});
    }

    protected void addValues(String[] values)
    {
        rows.add(values);
        // Keeps the inherited count equal to the number of rows held after every addition.
        count = rows.size();
    }

    public IList clone(String newName)
    {
        DoubleDynamicStringList list = new DoubleDynamicStringList(columnNames);
        // Each row array is copied, so adding to or flushing either list leaves the other alone.
        // The copy is always a plain DoubleDynamicStringList that shares the columnNames array.
        for (String[] row : rows)
            list.addValues(row.clone());
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        rows.clear();
        super.flush();
    }

    public int numColumns()
    {
        return columnNames.length;
    }

    public String getColumnName(int i)
    {
        // An index outside the columns gives null instead of an exception.
        return (i >= 0 && i < columnNames.length) ? columnNames[i] : null;
    }

    public Object getObject(String column) throws NoSuchFieldException
    {
        return getValue(column);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        // Matches the name case-sensitively, and the first matching column wins. An unknown name
        // throws NoSuchFieldException.
        for (int i = 0; i < columnNames.length; i++)
            if (columnNames[i].equals(column))
                return rows.get(currentRow)[i];
        throw new NoSuchFieldException(column);
    }
}
