/*
 * Queries on tree tables (see AbstractNode): a node by id, the nodes matching column values, and
 * the path from a node up to its root. Results are lists registered on the ICS under their name,
 * which the caller unregisters; a query without rows gives null.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.CollectionList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeCatalog
{
    private static final String PATH_LIST = "TreeCatalogNodePath";

    private TreeCatalog()
    {
    }

    /** The row of the node with the given id, or null. */
    public static IList Node(ICS ics, String sTreeName, Long lNodeId)
    {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put(AbstractNode.NID, lNodeId);
        return Select(ics, sTreeName, where, null);
    }

    /**
     * The ancestors of the node, from its parent up to the root, one row each with the node
     * columns; null when the node has no parent.
     */
    public static IList NodePath(ICS ics, String sTreeName, Long lNodeId)
    {
        List<String> columns = Arrays.asList(AbstractNode.COLUMNS);
        List<String[]> rows = new ArrayList<String[]>();
        Long parent = parentOf(ics, sTreeName, lNodeId);
        while (parent != null && parent.longValue() != 0)
        {
            IList row = Node(ics, sTreeName, parent);
            if (row == null)
                break;
            String[] values = new String[columns.size()];
            try
            {
                for (int i = 0; i < values.length; i++)
                    values[i] = row.getValue(columns.get(i));
            }
            catch (NoSuchFieldException e)
            {
                ics.SetErrno(-13003);
                return null;
            }
            finally
            {
                ics.RegisterList(row.getName(), null);
            }
            rows.add(values);
            parent = values[0] == null || values[0].length() == 0 ? null : Long.valueOf(values[0].trim());
        }
        if (rows.isEmpty())
            return null;
        IList path = new CollectionList(PATH_LIST, columns, rows);
        ics.RegisterList(PATH_LIST, path);
        return path;
    }

    private static Long parentOf(ICS ics, String sTreeName, Long lNodeId)
    {
        IList row = Node(ics, sTreeName, lNodeId);
        if (row == null)
            return null;
        try
        {
            String parent = row.getValue(AbstractNode.NPARENTID);
            return parent == null || parent.length() == 0 ? null : Long.valueOf(parent.trim());
        }
        catch (NoSuchFieldException e)
        {
            ics.SetErrno(-13003);
            return null;
        }
        finally
        {
            ics.RegisterList(row.getName(), null);
        }
    }

    /**
     * The rows whose columns hold the given values (entries with a null value are left out),
     * ordered by sOrder when given; null when there are none. Type and code columns are
     * compared as text, the others as numbers.
     */
    static IList Select(ICS ics, String sTreeName, Map<String, Object> where, String sOrder)
    {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(sTreeName);
        List<String> columns = new ArrayList<String>();
        for (Map.Entry<String, Object> e : where.entrySet())
        {
            if (e.getValue() == null)
                continue;
            sql.append(columns.isEmpty() ? " WHERE " : " AND ").append(e.getKey()).append("=?");
            columns.add(e.getKey());
        }
        if (sOrder != null)
            sql.append(" ORDER BY ").append(sOrder);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(sTreeName));
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, sTreeName, columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < columns.size(); i++)
        {
            Object value = where.get(columns.get(i));
            if (value instanceof Long)
                param.setLong(i, ((Long) value).longValue());
            else
                param.setString(i, value.toString());
        }
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, true);
        if (list == null || !list.hasData() || !list.moveTo(1))
        {
            if (ics.GetErrno() == -101)
                ics.ClearErrno();
            return null;
        }
        return list;
    }
}
