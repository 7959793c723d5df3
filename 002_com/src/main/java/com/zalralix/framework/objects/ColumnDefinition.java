/*
 * The definition of one table column: its name, SQL type, optional length, default value and
 * constraints. The type is a java.sql.Types code, or a generic type name ("VARCHAR", "INTEGER",
 * "DATETIME", ...); getColumnValue turns it into the column text of a create-table command with
 * the database's type names from the cc.* properties, e.g. "VARCHAR2(32) NOT NULL".
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.util.BasicProperties;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Vector;

public class ColumnDefinition
{
    private final ICS ics;
    private final String name;
    private final int type;
    private final Integer length;
    private final Object defaultValue;
    private final Vector constraints;

    public ColumnDefinition(ICS ics, String name, int type, Integer length, Object defaultValue, Vector constraints)
    {
        this.ics = ics;
        this.name = name;
        this.type = type;
        this.length = length;
        this.defaultValue = defaultValue;
        this.constraints = constraints;
    }

    /** Same, with the type given by its generic name. */
    public ColumnDefinition(ICS ics, String name, String typeName, Integer length, Object defaultValue, Vector constraints)
    {
        this(ics, name, typeCode(typeName), length, defaultValue, constraints);
    }

    private static int typeCode(String typeName)
    {
        String t = typeName.trim().toUpperCase();
        if (t.equals("DATETIME"))
            return Types.TIMESTAMP;
        if (t.equals("TEXT") || t.equals("BIGTEXT"))
            return Types.LONGVARCHAR;
        return JDBCType.valueOf(t).getVendorTypeNumber().intValue();
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public Integer getLength()
    {
        return length;
    }

    public Object getDefaultValue()
    {
        return defaultValue;
    }

    public Vector getConstraints()
    {
        return constraints;
    }

    /** The property that names the database type of a java.sql.Types code. */
    private static String typeProperty(int type)
    {
        switch (type)
        {
            case Types.CHAR:
                return "cc.char";
            case Types.VARCHAR:
                return "cc.varchar";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "cc.bigtext";
            case Types.INTEGER:
                return "cc.integer";
            case Types.BIGINT:
                return "cc.bigint";
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.BIT:
            case Types.BOOLEAN:
                return "cc.smallint";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "cc.numeric";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "cc.double";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return "cc.datetime";
            default:
                return "cc.blob";
        }
    }

    /** The column text of a create-table command: database type, length and constraints. */
    public String getColumnValue()
    {
        StringBuilder sb = new StringBuilder(BasicProperties.getProperty(ics, typeProperty(type), null));
        if (length != null)
            sb.append('(').append(length).append(')');
        if (defaultValue != null)
            sb.append(" DEFAULT ").append(defaultValue);
        if (constraints != null)
            for (Object c : constraints)
                sb.append(((ColumnConstraint) c).getDescriptor());
        return sb.toString();
    }
}
