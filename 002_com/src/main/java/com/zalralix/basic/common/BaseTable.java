/*
 * Base for classes that keep their data in one Content Server table. It holds the ICS and the
 * table name and gives subclasses the common steps: catalog manager commands, queries (plain or
 * prepared), other statements, deleting the rows a query selects, quoting strings and dates for
 * SQL, and flushing the table's cached results. A failed step sets no new errno of its own and
 * is reported as AssetException.
 */
package com.zalralix.basic.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.CollectionList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.util.BasicProperties;

public abstract class BaseTable
{
    /** List name the SQL calls register their result under; unregistered after each call. */
    private static final String sResultList = "BaseTableResult";

    private final ICS m_ics;
    private final String m_sTableName;
    private int m_iIndexCount = 0;

    public BaseTable(ICS ics, String sTableName)
    {
        m_ics = ics;
        m_sTableName = sTableName;
    }

    public ICS getICS()
    {
        return m_ics;
    }

    public String getTableName()
    {
        return m_sTableName;
    }

    /** A new index name for the table, numbered from 1 for each index an install creates. */
    protected String getIndexName()
    {
        return "I_" + m_sTableName + "_" + (++m_iIndexCount);
    }

    /**
     * Creates the table (an object table with the given ACLs) with the columns, given as name and
     * SQL type in turn, and an index on the first one.
     */
    protected void installTable(String aclList, String... columns) throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        for (int i = 0; i < columns.length / 2; i++)
        {
            list.setValString("colname" + i, columns[2 * i]);
            list.setValString("colvalue" + i, columns[2 * i + 1]);
        }
        callCatalogManagerInScope(list);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + columns[0] + ")");
    }

    /**
     * Runs a catalog manager command. Errno -101 (no rows) counts as success; any other non-zero
     * errno or a false result throws.
     */
    protected void callCatalogManager(FTValList list) throws AssetException
    {
        m_ics.ClearErrno();
        boolean bOk = m_ics.CatalogManager(list);
        int errno = m_ics.GetErrno();
        if (!bOk || (errno != 0 && errno != -101))
            throw new AssetException("Error: errno=" + errno + " on call to catalog manager for table '" + m_sTableName + "'");
    }

    /**
     * Runs a catalog manager command between PushVars and PopVars, so that its arguments, left as
     * variables (colnameN, colvalueN), do not reach the next command.
     */
    protected void callCatalogManagerInScope(FTValList list) throws AssetException
    {
        m_ics.PushVars();
        try
        {
            callCatalogManager(list);
        }
        finally
        {
            m_ics.PopVars();
        }
    }

    /** Runs a SELECT with cached results; see querySQL(String, boolean). */
    protected IListBasic querySQL(String sql) throws AssetException
    {
        return querySQL(sql, true);
    }

    /**
     * Runs a SELECT against this table and returns its rows; bCache lets ICS cache the result.
     * No rows (errno -101) clears the errno and gives the empty list; other failures throw.
     */
    protected IListBasic querySQL(String sql, boolean bCache) throws AssetException
    {
        m_ics.ClearErrno();
        StringBuffer error = new StringBuffer();
        IList list = m_ics.SQL(m_sTableName, sql, sResultList, -1, bCache, error);
        int errno = m_ics.GetErrno();
        m_ics.RegisterList(sResultList, null);
        if (errno == -101)
            m_ics.ClearErrno();
        else if (list == null || errno != 0)
            throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno + ":" + error);
        return new GeneralListWrapper(orEmpty(list));
    }

    /**
     * Runs a prepared SELECT with its parameters; bCache lets ICS cache the result. Its callers
     * handle no checked exception, so a failure is thrown unchecked.
     */
    protected IListBasic querySQL(PreparedStmt stmt, StatementParam param, boolean bCache)
    {
        m_ics.ClearErrno();
        IList list = m_ics.SQL(stmt, param, bCache);
        int errno = m_ics.GetErrno();
        if (errno == -101)
            m_ics.ClearErrno();
        else if (errno != 0)
            throw new IllegalStateException("Prepared statement on " + m_sTableName + " failed with errno= " + errno);
        return new GeneralListWrapper(orEmpty(list));
    }

    /** The list, or for no rows (ICS gives null) the empty list. */
    protected static IList orEmpty(IList list)
    {
        return list != null ? list : new CollectionList(sResultList, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    /**
     * Runs a statement that returns no rows (DDL, UPDATE, DELETE) and flushes the table's cached
     * results. Errno -502 (no result set) counts as success.
     */
    protected void executeSQL(String sql) throws AssetException
    {
        m_ics.ClearErrno();
        StringBuffer error = new StringBuffer();
        m_ics.SQL(m_sTableName, sql, sResultList, -1, false, error);
        int errno = m_ics.GetErrno();
        m_ics.RegisterList(sResultList, null);
        if (errno != 0 && errno != -502 && errno != -101)
            throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno + ":" + error);
        m_ics.ClearErrno();
        m_ics.FlushCatalog(m_sTableName);
    }

    /**
     * Deletes, one by one through the catalog manager, the rows whose key column idField holds a
     * value that the query selects.
     */
    protected void deleteSQL(String query, String idField) throws AssetException
    {
        IList list = querySQL(query, false);
        if (list == null || !list.hasData())
            return;
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= list.numRows(); i++)
        {
            list.moveTo(i);
            try
            {
                ids.add(list.getValue(idField));
            }
            catch (NoSuchFieldException e)
            {
                throw new AssetException(e.getMessage(), e);
            }
        }
        for (String id : ids)
        {
            FTValList args = new FTValList();
            args.setValString("ftcmd", "deleterow");
            args.setValString("tablename", m_sTableName);
            args.setValString("tablekey", idField);
            args.setValString("tablekeyvalue", id);
            callCatalogManager(args);
        }
    }

    /**
     * The string as an SQL literal of the configured database; callers handle no checked
     * exception, so a missing database setting is thrown unchecked.
     */
    protected String quoteSQLString(String s)
    {
        try
        {
            return BasicProperties.quoteSQLString(m_ics, s);
        }
        catch (AssetException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The JDBC-formatted date as an SQL date literal of the configured database. */
    protected String prepareSQLDate(String sDate) throws AssetException
    {
        return BasicProperties.prepareSQLDate(m_ics, sDate);
    }

    protected String prepareSQLDate(ICS ics, String sDate) throws AssetException
    {
        return BasicProperties.prepareSQLDate(ics, sDate);
    }

    /** Drops the results ICS has cached for this table. */
    protected void flushTable()
    {
        m_ics.FlushCatalog(m_sTableName);
    }
}
