/*
 * A copy of another list's rows that stays readable after the original is flushed. Values are
 * copied as strings; with copyFiles the file data of the indirect (file) columns is copied as
 * well, and getFileContents hands it back as a BLOB FTVAL.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.util.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own rows, so reading still works after the source list is flushed. The current row and
 * row count are BaseList's currentRow and count fields.
 */
public class GeneralListCopy extends BaseList implements IListBasic
{
    /**
     * Column names in the source list's order. A name's index here is also its index in every
     * values and files row.
     */
    private String[] columns;
    private String[] indirect;
    private List<String[]> values = new ArrayList<String[]>();
    /**
     * Holds one byte array per column for each row. An entry stays null for a column that is not
     * indirect, and for every column when copyFiles was false.
     */
    private List<byte[][]> files = new ArrayList<byte[][]>();

    public GeneralListCopy(IList list, boolean copyFiles)
    {
        // The row count is not known until the copy loop ends, so count is set after it.
        super(0);
        columns = new String[list.numColumns()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = list.getColumnName(i);
        indirect = new String[list.numIndirectColumns()];
        for (int i = 0; i < indirect.length; i++)
        {
            String name = list.getIndirectColumnName(i);
            indirect[i] = name.startsWith("@") ? name.substring(1) : name;
        }
        try
        {
            // Visits rows from 1 until moveToRow reports that there is no such row. An empty
            // source list leaves values and files empty, and count is 0.
            for (int row = 1; list.moveToRow(IList.gotorow, row); row++)
            {
                String[] v = new String[columns.length];
                byte[][] f = new byte[columns.length][];
                for (int i = 0; i < columns.length; i++)
                {
                    v[i] = list.getValue(columns[i]);
                    // With copyFiles false, or for a non-indirect column, no file data is read, so
                    // getFileData later returns null for that cell.
                    if (copyFiles && isIndirect(columns[i]))
                        f[i] = list.getFileData(columns[i]);
                }
                values.add(v);
                files.add(f);
            }
        }
        catch (NoSuchFieldException e)
        {
            // copying stops at the first column the list cannot read; the rows before it stay
        }
        count = values.size();
        name = list.getName();
    }

    /**
     * Shares the column arrays and row lists of other instead of copying them. Rows are only added
     * in the public constructor, so both lists keep reading the same data.
     */
    private GeneralListCopy(GeneralListCopy other)
    {
        super(other.count);
        columns = other.columns;
        indirect = other.indirect;
        values = other.values;
        files = other.files;
    }

    private boolean isIndirect(String column)
    {
        for (String c : indirect)
            if (c.equals(column))
                return true;
        return false;
    }

    /**
     * Searches the column names in order with an exact, case-sensitive match. A name that is not
     * found throws NoSuchFieldException carrying that name.
     */
    private int column(String column) throws NoSuchFieldException
    {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equals(column))
                return i;
        throw new NoSuchFieldException(column);
    }

    /**
     * Returns null when no bytes were copied for this cell. Otherwise the bytes are stored as a
     * BLOB under the column name in a one-entry FTValList, and that entry's FTVAL is returned.
     */
    public FTVAL getFileContents(String column) throws NoSuchFieldException
    {
        byte[] data = getFileData(column);
        if (data == null)
            return null;
        FTValList holder = new FTValList(1);
        holder.setValBLOB(column, data);
        return holder.getVal(column);
    }

    public byte[] getFileData(String column) throws NoSuchFieldException
    {
        return files.get(currentRow)[column(column)];
    }

    public String getFileString(String column) throws NoSuchFieldException
    {
        byte[] data = getFileData(column);
        // The bytes are decoded with the platform default charset.
        return data == null ? null : new String(data);
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        return values.get(currentRow)[column(column)];
    }

    /**
     * Every value was copied as a string, so the object form is that same string.
     */
    public Object getObject(String column) throws NoSuchFieldException
    {
        return getValue(column);
    }

    public int numColumns()
    {
        return columns.length;
    }

    public String getColumnName(int i)
    {
        // An index out of range gives null, not an exception.
        return (i >= 0 && i < columns.length) ? columns[i] : null;
    }

    public int numIndirectColumns()
    {
        return indirect.length;
    }

    public String getIndirectColumnName(int i)
    {
        return (i >= 0 && i < indirect.length) ? indirect[i] : null;
    }

    /**
     * The clone reads the same rows as this list and differs only in its name.
     */
    public IList clone(String newName)
    {
        GeneralListCopy copy = new GeneralListCopy(this);
        copy.rename(newName);
        return copy;
    }
}
