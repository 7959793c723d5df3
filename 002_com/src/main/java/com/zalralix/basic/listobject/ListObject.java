/*
 * Builds an IList row by row: setColumns names the columns (comma separated), startNewRow or
 * addEmptyRow appends a row whose values start as null, setColumnValue fills a column of the last
 * row, and getList returns the rows as an IList whose first row is 1.
 */
package com.zalralix.basic.listobject;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.xcelerate.util.BaseList;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Rows are kept as String arrays sized to the column count at the moment each row is added, so
 * setColumns must come before any row, and it discards rows already added. getList hands out a
 * snapshot: rows added or deleted later don't reach a list already returned, but the row arrays
 * are shared, so setColumnValue on an existing row shows through. setColumnValue and deleteLastRow
 * act on the last row and need at least one.
 */
public class ListObject implements IListObject
{
    private String[] columns = new String[0];
    private final List<String[]> rows = new ArrayList<String[]>();

    public ListObject()
    {
    }

    public void setColumns(String strColumns)
    {
        // StringTokenizer skips empty tokens, so "a,,b" gives two columns and "" gives none; each
        // name is trimmed, so " a , b " gives "a" and "b".
        StringTokenizer st = new StringTokenizer(strColumns, ",");
        columns = new String[st.countTokens()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = st.nextToken().trim();
        // Rows already added were sized for the old columns and would no longer match, so they are
        // dropped.
        rows.clear();
    }

    public IList getList()
    {
        // Only the row list is copied; the row arrays and names array are the same objects this
        // builder holds.
        return new Rows(columns, new ArrayList<String[]>(rows));
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public String getColumnName(int nIndex)
    {
        return columns[nIndex];
    }

    public void startNewRow()
    {
        // Does the same as addEmptyRow.
        rows.add(new String[columns.length]);
    }

    public void addEmptyRow()
    {
        rows.add(new String[columns.length]);
    }

    public void setColumnValue(int nCol, String colValue)
    {
        // With no rows, get(-1) throws IndexOutOfBoundsException; an nCol outside the columns
        // throws ArrayIndexOutOfBoundsException.
        rows.get(rows.size() - 1)[nCol] = colValue;
    }

    public void setColumnValue(String colName, String colValue)
    {
        // An unknown name makes indexOf return -1, which fails with
        // ArrayIndexOutOfBoundsException.
        setColumnValue(indexOf(columns, colName), colValue);
    }

    public void deleteLastRow()
    {
        rows.remove(rows.size() - 1);
    }

    /**
     * Exact, case-sensitive match; with duplicate column names the first wins.
     */
    private static int indexOf(String[] names, String name)
    {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return i;
        return -1;
    }

    /** The built rows as an IList. */
    private static class Rows extends BaseList
    {
        private final String[] names;
        private final List<String[]> data;

        Rows(String[] names, List<String[]> data)
        {
            super(data.size());
            this.names = names;
            this.data = data;
        }

        public int numColumns()
        {
            return names.length;
        }

        public String getColumnName(int i)
        {
            // An index out of range yields null instead of throwing.
            return (i >= 0 && i < names.length) ? names[i] : null;
        }

        public String getValue(String column) throws NoSuchFieldException
        {
            int i = indexOf(names, column);
            if (i < 0)
                throw new NoSuchFieldException(column);
            return data.get(currentRow)[i];
        }

        public Object getObject(String column) throws NoSuchFieldException
        {
            return getValue(column);
        }

        public IList clone(String newName)
        {
            // Copies the row list but shares the names and the row arrays with this list.
            Rows copy = new Rows(names, new ArrayList<String[]>(data));
            copy.rename(newName);
            return copy;
        }
    }
}
