/*
 * Presents any IList as an IListBasic: every IList call goes to the wrapped list, and
 * getFileContents returns the file data of a column of the current row as a BLOB FTVAL.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;

/**
 * Holds no state of its own apart from the wrapped list. Row position, flushing and renaming all
 * act on that list, so other holders of it see the same changes.
 */
public class GeneralListWrapper implements IListBasic
{
    /**
     * The list every call is delegated to. The constructor does not check it for null.
     */
    private final IList list;

    public GeneralListWrapper(IList list)
    {
        this.list = list;
    }

    /**
     * Reads the file data of the wrapped list's current row. Null data gives null; otherwise the
     * bytes are stored as a BLOB in a one-entry FTValList under the column name, and that entry is
     * returned.
     */
    public FTVAL getFileContents(String column) throws NoSuchFieldException
    {
        byte[] data = list.getFileData(column);
        if (data == null)
            return null;
        FTValList holder = new FTValList(1);
        holder.setValBLOB(column, data);
        return holder.getVal(column);
    }

    public String getName()
    {
        return list.getName();
    }

    public boolean hasData()
    {
        return list.hasData();
    }

    public int numColumns()
    {
        return list.numColumns();
    }

    public int currentRow()
    {
        return list.currentRow();
    }

    public String getValue(String sFieldName) throws NoSuchFieldException
    {
        return list.getValue(sFieldName);
    }

    public Object getObject(String sFieldName) throws NoSuchFieldException
    {
        return list.getObject(sFieldName);
    }

    public byte[] getFileData(String sFieldName) throws IllegalArgumentException, NoSuchFieldException
    {
        return list.getFileData(sFieldName);
    }

    public String getFileString(String sFieldName) throws NoSuchFieldException
    {
        return list.getFileString(sFieldName);
    }

    /**
     * Flushes the wrapped list itself, not just this wrapper, so the data is gone for everyone who
     * holds that list.
     */
    public void flush()
    {
        list.flush();
    }

    public String getColumnName(int iColumn) throws ArrayIndexOutOfBoundsException
    {
        return list.getColumnName(iColumn);
    }

    public int numRows()
    {
        return list.numRows();
    }

    public boolean moveTo(int row)
    {
        return list.moveTo(row);
    }

    public boolean atEnd()
    {
        return list.atEnd();
    }

    /**
     * Passes both arguments on unchanged and in the same order.
     */
    public boolean moveToRow(int row, int where)
    {
        return list.moveToRow(row, where);
    }

    public int numIndirectColumns()
    {
        return list.numIndirectColumns();
    }

    public String getIndirectColumnName(int num)
    {
        return list.getIndirectColumnName(num);
    }

    /**
     * Wraps the clone so that the result is again an IListBasic with getFileContents.
     */
    public IList clone(String name)
    {
        return new GeneralListWrapper(list.clone(name));
    }

    /**
     * Renames the wrapped list, so getName on this wrapper returns the new name.
     */
    public void rename(String targetname)
    {
        list.rename(targetname);
    }

    public boolean stringInList(String sField)
    {
        return list.stringInList(sField);
    }
}
