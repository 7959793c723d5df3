/*
 * A constraint over one or more columns of a table: the primary key (1) or a unique key (2). The
 * columns are given comma-separated.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;

public class TableConstraintDefinition extends ColumnElement {

    public static final int PRIMARY_KEY = 1;
    public static final int UNIQUE = 2;

    private final int type;
    private final String[] columns;

    public TableConstraintDefinition(IProperties props, int type, String columns) {
        if (type != PRIMARY_KEY && type != UNIQUE) {
            throw new IllegalArgumentException("Unknown table constraint " + type);
        }
        this.type = type;
        this.columns = columns.split("\\s*,\\s*");
    }

    @Override
    public boolean contains(String columnName) {
        for (String c : columns) {
            if (c.trim().equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return (type == PRIMARY_KEY ? "PRIMARY KEY (" : "UNIQUE (") + String.join(",", columns).trim() + ")";
    }
}
