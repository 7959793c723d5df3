/*
 * The table base of the content-management classes: everything of the basic table base, plus
 * queries and statements that name the other tables they touch, so that cached results depend on
 * (and changes flush) all of those tables and not only the subclass's own; and the steps that
 * check for, create and drop the table, which tables with their own columns override.
 */
package com.zalralix.xcelerate.util;

import java.util.Collections;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Base class for objects that keep their data in a database table.
 */
public abstract class BaseTable extends com.zalralix.basic.common.BaseTable {

    /** List name the SQL calls register their result under; unregistered after each call. */
    private static final String sResultList = "XcelBaseTableResult";

    public BaseTable(ICS ics, String sTableName) {
        super(ics, sTableName);
    }

    /**
     * Runs a SELECT that also reads the given comma-separated tables; the cached result depends
     * on them and on this table. No rows gives the empty list with errno cleared.
     */
    protected IList querySQL(String sql, String tables) throws AssetException {
        ICS ics = getICS();
        String tableList = joinTables(tables);
        ics.ClearErrno();
        StringBuffer error = new StringBuffer();
        IList list = ics.SQL(tableList, sql, sResultList, -1, true, error);
        int errno = ics.GetErrno();
        ics.RegisterList(sResultList, null);
        if (errno == -101)
            ics.ClearErrno();
        else if (list == null || errno != 0)
            throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno + ":" + error);
        return orEmpty(list);
    }

    /**
     * Runs a statement that returns no rows and changes the given comma-separated tables, then
     * flushes the cached results of each of them.
     */
    protected void executeSQL(String sql, String tables) throws AssetException {
        ICS ics = getICS();
        ics.ClearErrno();
        StringBuffer error = new StringBuffer();
        ics.SQL(tables, sql, sResultList, -1, false, error);
        int errno = ics.GetErrno();
        ics.RegisterList(sResultList, null);
        if (errno != 0 && errno != -502 && errno != -101)
            throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno + ":" + error);
        ics.ClearErrno();
        for (String table : tables.split(","))
            ics.FlushCatalog(table.trim());
    }

    /**
     * Runs a statement on the table whose parameters, strings, ints or longs, are of the named
     * columns; cache lets ICS cache its rows.
     */
    protected IList runSQL(String sql, String[] columns, Object[] values, boolean cache) throws AssetException {
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(getTableName()));
        for (int i = 0; i < columns.length; i++)
            stmt.setElement(i, getTableName(), columns[i]);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long)
                param.setLong(i, ((Long) values[i]).longValue());
            else if (values[i] instanceof Integer)
                param.setInt(i, ((Integer) values[i]).intValue());
            else
                param.setString(i, (String) values[i]);
        }
        return runSQL(stmt, param, cache);
    }

    /** Runs the prepared statement; no rows and no result set are no failure. */
    protected IList runSQL(PreparedStmt stmt, StatementParam param, boolean cache) throws AssetException {
        ICS ics = getICS();
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, cache);
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101 && errno != -502)
            throw new AssetException("SQL statement -> " + stmt.getSql() + " <- failed with errno= " + errno);
        ics.ClearErrno();
        return list;
    }

    /** True when SystemInfo lists this table. */
    protected boolean isTableExist() {
        PreparedStmt stmt = new PreparedStmt("SELECT tblname FROM SystemInfo WHERE tblname=?",
            Collections.singletonList("SystemInfo"));
        stmt.setElement(0, "SystemInfo", "tblname");
        StatementParam param = stmt.newParam();
        param.setString(0, getTableName());
        IList result = getICS().SQL(stmt, param, false);
        getICS().ClearErrno();
        return result != null && result.hasData();
    }

    /**
     * Creates the table when SystemInfo does not list it, as a plain object table (only the id
     * column the catalog manager gives every object table); tables with columns override this.
     */
    protected void createTbl() throws Exception {
        if (isTableExist())
            return;
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("tablename", getTableName());
        list.setValString("systable", "obj");
        list.setValString("uploadDir", "/");
        callCatalogManager(list);
    }

    /** Drops the table when SystemInfo lists it. */
    protected void deleteTbl() throws Exception {
        if (isTableExist())
            deinstall();
    }

    /** Drops the table through the catalog manager. */
    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /** This table followed by the given tables, without naming this table twice. */
    private String joinTables(String tables) {
        if (tables == null || tables.trim().length() == 0)
            return getTableName();
        for (String table : tables.split(","))
            if (table.trim().equalsIgnoreCase(getTableName()))
                return tables;
        return getTableName() + "," + tables;
    }
}
