/*
 * A query over one table with a plain where clause. A result column is either a column of the
 * table or a table column under another name.
 */
package com.zalralix.basic.common;

public class SimpleQuery extends BetterSimpleQuery
{
    private static final long serialVersionUID = 1L;

    public SimpleQuery(boolean distinct, String table, String where)
    {
        super(distinct, text(table), text(where), 0);
    }

    public void addColumn(String name)
    {
        addColumn(name, text(name));
    }

    /** Adds the result column name, holding the table column source. */
    public void addColumn(String name, String source)
    {
        addColumn(name, text(source));
    }
}
