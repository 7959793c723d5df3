/*
 * Row helpers the flex family's managers share: the values of a list's column, the value of an
 * attribute's _Mungo row, and the install of a table of the family.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IBlobService;

import java.util.ArrayList;
import java.util.List;

public final class FlexRows
{
    private FlexRows()
    {
    }

    /** The values of the column, row by row; none for a null list. */
    public static List<String> column(IList list, String name) throws AssetException
    {
        List<String> result = new ArrayList<String>();
        try
        {
            for (int i = 1; list != null && i <= list.numRows() && list.moveTo(i); i++)
                result.add(list.getValue(name));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Fills the _Mungo row of the owner's attribute from the current row of values: its ordinal
     * and its value in the column of the attribute's value type (lower case); a blob is saved
     * through blobs, which only a blob attribute needs, and a url file is kept in the row's upload
     * folder under its name.
     */
    public static void setValue(FTValList row, String ownerid, String attrid, String type, IList values,
            IBlobService blobs) throws AssetException, NoSuchFieldException
    {
        row.setValString("cs_ownerid", ownerid);
        row.setValString("cs_attrid", attrid);
        String ordinal = values.getValue("ordinal");
        if (ordinal != null && ordinal.length() > 0)
            row.setValString("cs_ordinal", ordinal);
        String value = values.getValue("value");
        FTVAL file = values instanceof BLOBList ? ((BLOBList) values).getFileContents("urlvalue") : null;
        if ("blob".equals(type))
            row.setValString("blobvalue", file == null ? blobs.saveBinaryData(value)
                    : blobs.saveBinaryData(values.getValue("foldervalue"), value, file));
        else if ("url".equals(type) && file != null)
        {
            // the file keeps its name, after the row's id as a new upload's is
            row.setVal("urlvalue", file);
            row.setValString("urlvalue_file", row.getValString("id") + "_" + value);
        }
        else
            row.setValString(type + "value", value);
    }

    /**
     * Creates a table of the family: an object table (its id column comes with it) with the ACLs,
     * the upload folder and the columns, given as name and SQL type in turn.
     */
    public static void installTable(ICS ics, String table, String uploadDir, String aclList, String... columns)
            throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("tablename", table);
        list.setValString("systable", "obj");
        list.setValString("aclList", aclList);
        list.setValString("uploadDir", uploadDir);
        for (int i = 0; i < columns.length / 2; i++)
        {
            list.setValString("colname" + i, columns[2 * i]);
            list.setValString("colvalue" + i, columns[2 * i + 1]);
        }
        ics.ClearErrno();
        // the catalog manager leaves its arguments as variables, which must not reach the next table
        ics.PushVars();
        boolean ok = ics.CatalogManager(list);
        int errno = ics.GetErrno();
        ics.PopVars();
        if (!ok || errno < 0)
            throw new AssetException("Cannot create " + table + ", errno " + errno);
    }
}
