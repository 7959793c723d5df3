/*
 * A column of a create-table statement: its name, its SQL type (a java.sql.Types code with size,
 * or precision and scale) and its constraint, or a complete definition given as SQL text. The
 * database's type names come from the cc.* properties (cc.varchar, cc.bigint, ...); where one is
 * not set the standard SQL name is used.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftMessage;

import java.sql.Types;

public class ColumnDefinition extends ColumnElement {

    private final String name;
    private final String definition;

    /**
     * @param definition the type and constraint as SQL text, for example "VARCHAR(64) NOT NULL"
     */
    public ColumnDefinition(IProperties props, String name, String definition) {
        this.name = name;
        this.definition = definition;
    }

    /**
     * @param type a java.sql.Types code
     * @param size the length of a character column, or the precision of a numeric one; may be
     *             null
     * @param scale the scale of a numeric column; may be null
     */
    public ColumnDefinition(IProperties props, String name, int type, Integer size, Integer scale,
            ColumnConstraint constraint) {
        this.name = name;
        String sql = typeName(props, type, size, scale);
        String c = constraint == null ? "" : constraint.toString();
        this.definition = c.length() == 0 ? sql : sql + " " + c;
    }

    /**
     * @param type a java.sql.Types name, for example "VARCHAR" or "NUMERIC"
     */
    public ColumnDefinition(IProperties props, String name, String type, Integer size, Integer scale,
            ColumnConstraint constraint) {
        this(props, name, java.sql.JDBCType.valueOf(type.toUpperCase()).getVendorTypeNumber(), size, scale,
                constraint);
    }

    private static String typeName(IProperties props, int type, Integer size, Integer scale) {
        switch (type) {
            case Types.CHAR:
                return ColumnConstraint.property(props, ftMessage.propchar, "CHAR") + sized(size, null);
            case Types.VARCHAR:
                return ColumnConstraint.property(props, ftMessage.propvarchar, "VARCHAR") + sized(size, null);
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return ColumnConstraint.property(props, ftMessage.proplongvarchar, "CLOB");
            case Types.SMALLINT:
                return ColumnConstraint.property(props, ftMessage.propsmallint, "SMALLINT");
            case Types.INTEGER:
                return ColumnConstraint.property(props, ftMessage.propinteger, "INTEGER");
            case Types.BIGINT:
                return ColumnConstraint.property(props, ftMessage.propbigint, "BIGINT");
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ColumnConstraint.property(props, ftMessage.propnumeric, "NUMERIC") + sized(size, scale);
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return ColumnConstraint.property(props, ftMessage.propdouble, "DOUBLE PRECISION");
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return ColumnConstraint.property(props, ftMessage.proptimestamp, "TIMESTAMP");
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return ColumnConstraint.property(props, ftMessage.proplongvarbinary, "BLOB");
            default:
                throw new IllegalArgumentException("Unsupported column type " + type);
        }
    }

    private static String sized(Integer size, Integer scale) {
        if (size == null) {
            return "";
        }
        return scale == null ? "(" + size + ")" : "(" + size + "," + scale + ")";
    }

    public String getName() {
        return name;
    }

    /**
     * @return the type and constraint of the column as SQL text
     */
    public String getDefinition() {
        return definition;
    }

    @Override
    public boolean contains(String columnName) {
        return name.equalsIgnoreCase(columnName);
    }

    public String toString() {
        return name + " " + definition;
    }
}
