/*
 * A row of a content-management table held in memory: its columns by name. Rows are read by one
 * column's value and listed by column values, both through prepared statements whose values are
 * parameters; Save adds the row (with a new id) when it has no id yet and updates it otherwise,
 * through the catalog manager. Methods that return int return the errno, 0 on success.
 */
package com.zalralix.xcelerate.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

/**
 * Base class of objects kept as one row of a table.
 */
public abstract class TableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Errno of a lookup that found no row. */
    protected static final int NO_ROWS = -101;

    private final String tableName;
    private final Hashtable<String, String> fields = new Hashtable<String, String>();

    protected TableObject(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The value of a column, or null. */
    public String Get(String name) {
        return fields.get(name);
    }

    /** Sets a column; null removes it. */
    public void Set(String name, String value) {
        if (value == null)
            fields.remove(name);
        else
            fields.put(name, value);
    }

    /** The row's id, or null for a row not saved yet. */
    public Long GetObjectId() {
        return TextTo.aLong(Get("id"));
    }

    /**
     * Reads the first row whose column holds the value into this object. Returns 0, or -101 when
     * no row matches.
     */
    protected int read(ICS ics, String column, String value) {
        FTValList where = new FTValList();
        where.setValString(column, value);
        IList row = list(ics, tableName, where, null);
        if (row == null || !row.hasData())
            return NO_ROWS;
        row.moveTo(1);
        fields.clear();
        try {
            for (int i = 0; i < row.numColumns(); i++) {
                String col = row.getColumnName(i);
                String val = row.getValue(col);
                // a binary column (an asset type's descriptor) has no text value but its data
                try {
                    if (val == null)
                        val = row.getFileString(col);
                } catch (IllegalArgumentException e) {
                    // not a binary column
                }
                // kept under the lower-case name the code reads, whatever case the database gives
                if (val != null)
                    fields.put(col.toLowerCase(), val);
            }
        } catch (NoSuchFieldException e) {
            ics.LogMsg("TableObject: " + tableName + ": " + e.getMessage());
            return NO_ROWS;
        }
        return 0;
    }

    /**
     * Adds the row, giving it a new id, or updates the row with its id.
     */
    public int Save(ICS ics) {
        FTValList args = new FTValList();
        if (Get("id") == null) {
            Set("id", ics.genID(true));
            args.setValString("ftcmd", "addrow");
        } else {
            args.setValString("ftcmd", "updaterow");
        }
        args.setValString("tablename", tableName);
        for (Enumeration<String> e = fields.keys(); e.hasMoreElements();) {
            String name = e.nextElement();
            args.setValString(name, fields.get(name));
        }
        ics.ClearErrno();
        ics.CatalogManager(args);
        ics.FlushCatalog(tableName);
        return ics.GetErrno();
    }

    /**
     * Lists the rows of the table whose columns hold the values in where (all rows when where is
     * empty), sorted by order when it is given. Returns null when the query fails.
     */
    protected static IList list(ICS ics, String tableName, FTValList where, String order) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        List<String> columns = new ArrayList<String>();
        if (where != null) {
            for (Enumeration e = where.keys(); e.hasMoreElements();)
                columns.add((String) e.nextElement());
        }
        for (int i = 0; i < columns.size(); i++)
            sql.append(i == 0 ? " WHERE " : " AND ").append(columns.get(i)).append("=?");
        if (order != null && order.length() > 0)
            sql.append(" ORDER BY ").append(order);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(tableName));
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, tableName, columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < columns.size(); i++)
            param.setString(i, where.getValString(columns.get(i)));
        ics.ClearErrno();
        IList rows = ics.SQL(stmt, param, true);
        if (ics.GetErrno() == NO_ROWS)
            ics.ClearErrno();
        return rows;
    }
}
