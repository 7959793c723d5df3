/*
 * An IList over rows given as FTValList objects. The columns are the names the rows hold, in the
 * order first met; a row without a value for a column reads as null there.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ValueList extends BaseList
{
    private final ICS ics;
    private final Vector<FTValList> rows;
    private final List<String> columns = new ArrayList<String>();

    public ValueList(ICS ics, String name, Vector<FTValList> rows)
    {
        super(rows.size());
        this.ics = ics;
        this.name = name;
        this.rows = rows;
        for (FTValList row : rows)
            for (Enumeration e = row.keys(); e.hasMoreElements();)
            {
                String column = (String) e.nextElement();
                if (!columns.contains(column))
                    columns.add(column);
            }
    }

    public int numColumns()
    {
        return columns.size();
    }

    public String getColumnName(int i)
    {
        return (i >= 0 && i < columns.size()) ? columns.get(i) : null;
    }

    public String getValue(String column) throws NoSuchFieldException
    {
        if (!columns.contains(column))
            throw new NoSuchFieldException(column);
        return rows.get(currentRow).getValString(column);
    }

    public Object getObject(String column) throws NoSuchFieldException
    {
        return getValue(column);
    }

    public IList clone(String newName)
    {
        return new ValueList(ics, newName, new Vector<FTValList>(rows));
    }
}
