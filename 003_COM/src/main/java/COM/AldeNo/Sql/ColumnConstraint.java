/*
 * The constraint of a column: NULL allowed (1), NOT NULL (2), UNIQUE and NOT NULL (3) or primary
 * key (4), or a constraint given as SQL text. The database's own words for NULL, UNIQUE and
 * PRIMARY KEY come from the cc.null, cc.unique and cc.primary properties.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftMessage;

public class ColumnConstraint {

    public static final int NULL = 1;
    public static final int NOT_NULL = 2;
    public static final int UNIQUE_NOT_NULL = 3;
    public static final int PRIMARY_KEY = 4;

    private final String sql;

    public ColumnConstraint(IProperties props, int code) {
        switch (code) {
            case NULL:
                sql = property(props, ftMessage.propnull, "NULL");
                break;
            case NOT_NULL:
                sql = "NOT NULL";
                break;
            case UNIQUE_NOT_NULL:
                sql = property(props, ftMessage.propunique, "UNIQUE NOT NULL");
                break;
            case PRIMARY_KEY:
                sql = property(props, ftMessage.propprimarykey, "PRIMARY KEY NOT NULL");
                break;
            default:
                throw new IllegalArgumentException("Unknown column constraint " + code);
        }
    }

    /**
     * @param constraint the constraint as SQL text, for example "NOT NULL"
     */
    public ColumnConstraint(IProperties props, String constraint) {
        sql = constraint == null ? "" : constraint.trim();
    }

    static String property(IProperties props, String name, String standard) {
        String value = props == null ? null : props.GetProperty(name);
        return value == null || value.trim().length() == 0 ? standard : value.trim();
    }

    public String toString() {
        return sql;
    }
}
