/*
 * A query that gives only some result columns of another query; everything else is the other
 * query's.
 */
package com.zalralix.basic.common;

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.IQuery;

import java.util.Enumeration;
import java.util.Vector;

public class FilterQuery implements IQuery
{
    private static final long serialVersionUID = 1L;

    private final IQuery query;
    /**
     * The kept column names, used both as the outer select list and as this query's column names;
     * each must be a column that the inner query's rows have.
     */
    private final String[] columns;

    public FilterQuery(IQuery query, String[] columns)
    {
        this.query = query;
        this.columns = columns;
    }

    public IQuery duplicate()
    {
        // The copy gets its own copy of the inner query and of the column array, so changing one
        // does not affect the other.
        return new FilterQuery(query.duplicate(), columns.clone());
    }

    /** The other query's rows reduced to the kept columns. */
    private String filter(String inner)
    {
        // For the columns {"id","name"} and the inner query "SELECT * FROM t", this gives "SELECT
        // id,name FROM (SELECT * FROM t) fq".
        return "SELECT " + String.join(",", columns) + " FROM (" + inner + ") fq";
    }

    public String getQueryString(String whereClause)
    {
        return filter(query.getQueryString(whereClause));
    }

    public String getQueryString(String[] defColumns, String[] defValues, String whereClause, boolean distinct)
    {
        return filter(query.getQueryString(defColumns, defValues, whereClause, distinct));
    }

    public String getQueryString(String[] defColumns, String[] defValues, IQuery[] subQueries, String[] notOpts,
            String[] setOps, String whereClause, boolean distinct)
    {
        // The set operators are applied inside, so the columns are picked from the combined result
        // of all sub-queries.
        return filter(query.getQueryString(defColumns, defValues, subQueries, notOpts, setOps, whereClause, distinct));
    }

    public String getCountQueryString(String[] defColumns, String whereClause)
    {
        // Picking columns without DISTINCT keeps every row, so the inner query's count is the
        // same.
        return query.getCountQueryString(defColumns, whereClause);
    }

    public String getCountQueryString(String[] defColumns, String whereClause, IQuery[] subQueries, String[] notOpts,
            String[] setOps)
    {
        return query.getCountQueryString(defColumns, whereClause, subQueries, notOpts, setOps);
    }

    public String getInQueryString(String inVal)
    {
        // IN and EXISTS clauses name one column of the inner query, so they need no wrapping.
        return query.getInQueryString(inVal);
    }

    public CompositeString getInClause(CompositeString columnName, String inVal)
    {
        return query.getInClause(columnName, inVal);
    }

    public CompositeString getExistsClause(CompositeString columnName, String inVal)
    {
        return query.getExistsClause(columnName, inVal);
    }

    public int getMaxIDCount()
    {
        // The alias fq is a fixed name rather than a number, so it takes up no alias numbers of
        // its own.
        return query.getMaxIDCount();
    }

    public Enumeration getColumnNames()
    {
        Vector<String> names = new Vector<String>();
        // The names come out in the order they were given.
        for (String c : columns)
            names.addElement(c);
        return names.elements();
    }

    public int getColumnCount()
    {
        return columns.length;
    }
}
