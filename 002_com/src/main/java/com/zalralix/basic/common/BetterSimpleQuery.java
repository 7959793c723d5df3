/*
 * A query over one or more tables with a where clause and named result columns, each column an
 * SQL expression. Tables, where clause and expressions are composite strings whose references
 * are table alias numbers; getMaxIDCount tells how many alias numbers the query uses, so a query
 * built around this one can number its own aliases past them. The query strings render the
 * references as they are. With no column added the query selects every column.
 */
package com.zalralix.basic.common;

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.IQuery;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class BetterSimpleQuery implements IQuery
{
    private static final long serialVersionUID = 1L;

    protected final boolean distinct;
    protected final CompositeString tables;
    protected final CompositeString where;
    protected final int aliasCount;
    protected LinkedHashMap<String, CompositeString> columns = new LinkedHashMap<String, CompositeString>();

    public BetterSimpleQuery(boolean distinct, CompositeString tables, CompositeString where, int aliasCount)
    {
        this.distinct = distinct;
        this.tables = tables;
        this.where = where;
        this.aliasCount = aliasCount;
    }

    protected static CompositeString text(String s)
    {
        return new CompositeString(new CompositeStringBuffer().append(s == null ? "" : s));
    }

    /** Adds the result column name, computed by the expression. */
    public void addColumn(String name, CompositeString expression)
    {
        columns.put(name, expression);
    }

    public IQuery duplicate()
    {
        BetterSimpleQuery copy = new BetterSimpleQuery(distinct, tables, where, aliasCount);
        copy.columns = new LinkedHashMap<String, CompositeString>(columns);
        return copy;
    }

    /** The expression of a result column; a name that isn't one of them stands for itself. */
    protected String expression(String name)
    {
        CompositeString e = columns.get(name);
        return e == null ? name : e.toString();
    }

    private String selectList(String[] defColumns, String[] defValues)
    {
        StringBuilder sb = new StringBuilder();
        if (columns.isEmpty())
            sb.append('*');
        for (Map.Entry<String, CompositeString> c : columns.entrySet())
        {
            if (sb.length() > 0)
                sb.append(',');
            String e = c.getValue().toString();
            sb.append(e);
            if (!e.equals(c.getKey()))
                sb.append(" AS ").append(c.getKey());
        }
        if (defColumns != null)
            for (int i = 0; i < defColumns.length; i++)
                sb.append(',').append(defValues[i]).append(" AS ").append(defColumns[i]);
        return sb.toString();
    }

    private String whereClause(String whereClause)
    {
        String base = where == null ? "" : where.toString();
        boolean hasBase = base.length() > 0;
        boolean hasExtra = whereClause != null && whereClause.length() > 0;
        if (hasBase && hasExtra)
            return " WHERE (" + base + ") AND (" + whereClause + ")";
        if (hasBase)
            return " WHERE " + base;
        if (hasExtra)
            return " WHERE " + whereClause;
        return "";
    }

    public String getQueryString(String whereClause)
    {
        return getQueryString(null, null, whereClause, distinct);
    }

    public String getQueryString(String[] defColumns, String[] defValues, String whereClause, boolean distinct)
    {
        return "SELECT " + (distinct ? "DISTINCT " : "") + selectList(defColumns, defValues) + " FROM " + tables
                + whereClause(whereClause);
    }

    /**
     * This query combined with each sub-query by its set operator (UNION, INTERSECT, ...), with
     * the matching not-option, when given, written after the operator.
     */
    public String getQueryString(String[] defColumns, String[] defValues, IQuery[] subQueries, String[] notOpts,
            String[] setOps, String whereClause, boolean distinct)
    {
        StringBuilder sb = new StringBuilder(getQueryString(defColumns, defValues, whereClause, distinct));
        if (subQueries != null)
        {
            for (int i = 0; i < subQueries.length; i++)
            {
                sb.append(' ').append(setOps[i]);
                if (notOpts != null && notOpts[i] != null)
                    sb.append(' ').append(notOpts[i]);
                sb.append(' ').append(subQueries[i].getQueryString(defColumns, defValues, whereClause, distinct));
            }
        }
        return sb.toString();
    }

    public String getCountQueryString(String[] defColumns, String whereClause)
    {
        return getCountQueryString(defColumns, whereClause, null, null, null);
    }

    public String getCountQueryString(String[] defColumns, String whereClause, IQuery[] subQueries, String[] notOpts,
            String[] setOps)
    {
        String[] values = null;
        if (defColumns != null)
        {
            values = new String[defColumns.length];
            for (int i = 0; i < values.length; i++)
                values[i] = "NULL";
        }
        return "SELECT COUNT(*) AS count FROM ("
                + getQueryString(defColumns, values, subQueries, notOpts, setOps, whereClause, distinct) + ") qc";
    }

    /** The query selecting only the result column inVal, for use in an IN clause. */
    public String getInQueryString(String inVal)
    {
        return "SELECT " + (distinct ? "DISTINCT " : "") + expression(inVal) + " FROM " + tables + whereClause(null);
    }

    public CompositeString getInClause(CompositeString columnName, String inVal)
    {
        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append(columnName).append(" IN (SELECT ");
        appendExpression(sb, inVal);
        sb.append(" FROM ").append(tables);
        appendWhere(sb);
        sb.append(')');
        return new CompositeString(sb);
    }

    /** A condition that holds when a row of this query has the column inVal equal to columnName. */
    public CompositeString getExistsClause(CompositeString columnName, String inVal)
    {
        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append("EXISTS (SELECT 1 FROM ").append(tables);
        appendWhere(sb);
        sb.append(where == null || where.isEmpty() ? " WHERE " : " AND ");
        appendExpression(sb, inVal);
        sb.append('=').append(columnName).append(')');
        return new CompositeString(sb);
    }

    private void appendExpression(CompositeStringBuffer sb, String name)
    {
        CompositeString e = columns.get(name);
        if (e == null)
            sb.append(name);
        else
            sb.append(e);
    }

    private void appendWhere(CompositeStringBuffer sb)
    {
        if (where != null && !where.isEmpty())
            sb.append(" WHERE (").append(where).append(')');
    }

    public int getMaxIDCount()
    {
        return aliasCount;
    }

    public Enumeration getColumnNames()
    {
        return new Vector<String>(columns.keySet()).elements();
    }

    public int getColumnCount()
    {
        return columns.size();
    }
}
