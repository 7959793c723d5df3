/*
 * A constraint of a table column: 1 allows null, 2 is not null, 3 is unique and not null, 4 makes
 * the column the primary key. getDescriptor gives its text for a create-table command, using the
 * database's null keyword (cc.null) and primary-key text (cc.primary) from the properties.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.util.BasicProperties;

public class ColumnConstraint
{
    public static final int NULL = 1;
    public static final int NOTNULL = 2;
    public static final int UNIQUE_NOTNULL = 3;
    public static final int PRIMARYKEY = 4;

    private final ICS ics;
    private final int code;

    public ColumnConstraint(ICS ics, int code)
    {
        this.ics = ics;
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public String getDescriptor()
    {
        switch (code)
        {
            case NULL:
                return " " + BasicProperties.getProperty(ics, "cc.null", null);
            case NOTNULL:
                return " NOT NULL";
            case UNIQUE_NOTNULL:
                return " UNIQUE NOT NULL";
            case PRIMARYKEY:
                return " " + BasicProperties.getProperty(ics, "cc.primary", null);
            default:
                return "";
        }
    }
}
