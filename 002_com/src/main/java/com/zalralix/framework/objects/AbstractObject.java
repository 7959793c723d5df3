/*
 * Base of the objects kept one per row in an object table, whose rows are keyed by a generated
 * id. An instance holds the column values of one row: Read loads them by id or by matching
 * column values, Get and Set reach them by column name. The static helpers create and delete such
 * a table through the catalog manager and list its rows. Read returns 0 on success and otherwise
 * the ICS errno (-101 when no row matches).
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.framework.interfaces.IAbstractObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractObject implements IAbstractObject, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String tableName;
    private final Map<String, String> values = new HashMap<String, String>();

    protected AbstractObject(String tableName)
    {
        this.tableName = tableName;
    }

    public String Get(String field)
    {
        return values.get(field);
    }

    public void Set(String field, String value)
    {
        values.put(field, value);
    }

    public Long GetObjectId()
    {
        String id = values.get("id");
        return id == null ? null : Long.valueOf(id);
    }

    public String GetObjectType()
    {
        return tableName;
    }

    /** Loads the first row whose columns hold all the values of the query. */
    public int Read(ICS ics, FTValList query)
    {
        return load(ics, List(ics, query, null, tableName));
    }

    /** Loads the row with the given id, locking it first when lock is set. */
    public int Read(ICS ics, Long id, Integer version, boolean lock)
    {
        if (lock)
        {
            int status = ics.RTLock(tableName, String.valueOf(id));
            if (status != 0)
                return status;
        }
        return load(ics, List(ics, tableName, id, version));
    }

    private int load(ICS ics, IList rows)
    {
        if (rows == null || !rows.hasData() || !rows.moveTo(1))
        {
            int errno = ics.GetErrno();
            return errno != 0 ? errno : -101;
        }
        try
        {
            values.clear();
            for (int i = 0; i < rows.numColumns(); i++)
            {
                String column = rows.getColumnName(i);
                values.put(column, rows.getValue(column));
            }
            return 0;
        }
        catch (NoSuchFieldException e)
        {
            return -13003;
        }
        finally
        {
            ics.RegisterList(rows.getName(), null);
        }
    }

    /** The rows of the table whose columns hold all the values of the list, in the given order. */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sTableName)
    {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(sTableName);
        List<String> columns = new ArrayList<String>();
        for (Enumeration e = aArgument.keys(); e.hasMoreElements();)
        {
            String column = (String) e.nextElement();
            sql.append(columns.isEmpty() ? " WHERE " : " AND ").append(column).append("=?");
            columns.add(column);
        }
        if (sOrder != null)
            sql.append(" ORDER BY ").append(sOrder);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(sTableName));
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, sTableName, columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < columns.size(); i++)
            param.setString(i, aArgument.getValString(columns.get(i)));
        ics.ClearErrno();
        return ics.SQL(stmt, param, true);
    }

    /** The row of the object with the given id in the table; the version is not a column here. */
    public static IList List(ICS ics, String sTableName, Long lObjectId, Integer iObjectVersion)
    {
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + sTableName + " WHERE id=?",
                Collections.singletonList(sTableName));
        stmt.setElement(0, sTableName, "id");
        StatementParam param = stmt.newParam();
        param.setLong(0, lObjectId.longValue());
        ics.ClearErrno();
        return ics.SQL(stmt, param, true);
    }

    /**
     * Creates the object table with the columns of the schema; the id column comes with the
     * object table itself. With bTrack the table's revisions are tracked. Returns 0 or the errno.
     */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sTableName)
    {
        int errno = createTable(ics, "obj", schema, uploadDir, aclList, sTableName);
        if (errno != 0)
            return errno;
        if (bTrack)
            return ics.RTTrackTable(sTableName, null, 0);
        return 0;
    }

    /**
     * Creates the table of the system table type (obj, tree) with the columns of the schema
     * (ColumnDefinition objects; none when it is null). Returns 0 or the errno.
     */
    protected static int createTable(ICS ics, String sSysTable, Vector schema, String uploadDir, String aclList,
            String sTableName)
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("systable", sSysTable);
        list.setValString("tablename", sTableName);
        list.setValString("aclList", aclList);
        list.setValString("uploadDir", uploadDir);
        for (int i = 0; schema != null && i < schema.size(); i++)
        {
            ColumnDefinition def = (ColumnDefinition) schema.elementAt(i);
            list.setValString("colname" + i, def.getName());
            list.setValString("colvalue" + i, def.getColumnValue());
        }
        ics.ClearErrno();
        // the catalog manager leaves its arguments as variables, which must not reach the next table
        ics.PushVars();
        try
        {
            if (!ics.CatalogManager(list))
                return ics.GetErrno() != 0 ? ics.GetErrno() : -1;
            return 0;
        }
        finally
        {
            ics.PopVars();
        }
    }

    /** Deletes the object table, untracking it first when its revisions are tracked. */
    public static int Deinstall(ICS ics, String sTableName)
    {
        if (ics.IsTracked(sTableName))
            ics.RTUntrackTable(sTableName);
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", sTableName);
        ics.ClearErrno();
        if (!ics.CatalogManager(list))
            return ics.GetErrno() != 0 ? ics.GetErrno() : -1;
        return 0;
    }
}
