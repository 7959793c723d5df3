/*
 * The file values of one attribute as an IListBasic: file name (value), folder (foldervalue),
 * ordinal and the file contents (urlvalue), filled row by row with setRow (rows counted from 0).
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.IListBasic;

/**
 * Extends a three-column string list with a fourth column, urlvalue, which holds one FTVAL file
 * per row in an array kept beside the string rows and filled through the same setRow index. The
 * file column is reported both as an ordinary column after the base ones and as the list's single
 * indirect column. getValue on it gives the file name from column value, while getFileContents,
 * getFileData, getFileString and getObject read the FTVAL of the current row. clone rebuilds every
 * row, file included, into a newly named list.
 */
public class BLOBList extends TripleStringList implements IListBasic
{
    private static final String FILECOLUMN = "urlvalue";

    protected FTVAL[] files;

    public BLOBList(int size)
    {
        super(size, "value", "foldervalue", "ordinal");
        files = new FTVAL[size];
    }

    public void setRow(int row, String fileName, String folder, String ordinal, FTVAL file)
    {
        super.setRow(row, fileName, folder, ordinal);
        // files is sized at construction, so row must be below that size.
        files[row] = file;
    }

    public IList clone(String newName)
    {
        BLOBList list = new BLOBList(count);
        for (int i = 0; i < count; i++)
            list.setRow(i, column1Array[i], column2Array[i], column3Array[i], files[i]);
        list.rename(newName);
        return list;
    }

    public void flush()
    {
        files = null;
        super.flush();
    }

    public int numColumns()
    {
        return super.numColumns() + 1;
    }

    public String getColumnName(int i)
    {
        // The file column's index is one past the last base index, matching numColumns.
        return i == super.numColumns() ? FILECOLUMN : super.getColumnName(i);
    }

    public int numIndirectColumns()
    {
        return 1;
    }

    public String getIndirectColumnName(int i)
    {
        return i == 0 ? FILECOLUMN : null;
    }

    /** The file column's value is the file's name, as for a url column of a table. */
    public String getValue(String column) throws NoSuchFieldException
    {
        return super.getValue(column.equals(FILECOLUMN) ? "value" : column);
    }

    public FTVAL getFileContents(String column) throws NoSuchFieldException
    {
        if (!column.equals(FILECOLUMN))
            throw new NoSuchFieldException(column);
        return files[currentRow];
    }

    public byte[] getFileData(String column) throws NoSuchFieldException
    {
        FTVAL file = getFileContents(column);
        // Null when the row was given no file.
        return file == null ? null : file.getBlob();
    }

    public String getFileString(String column) throws NoSuchFieldException
    {
        byte[] data = getFileData(column);
        // Decodes the bytes with the platform's default charset.
        return data == null ? null : new String(data);
    }

    public Object getObject(String column) throws NoSuchFieldException
    {
        // Returns the FTVAL itself, not the file name that getValue gives for this column.
        if (column.equals(FILECOLUMN))
            return files[currentRow];
        return super.getObject(column);
    }
}
