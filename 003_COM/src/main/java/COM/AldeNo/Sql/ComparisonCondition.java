/*
 * A condition that compares a column with a value, such as name = 'x'. The value is passed to the
 * database as a statement parameter.
 */
package COM.AldeNo.Sql;

import java.util.List;

public class ComparisonCondition {

    private final String column;
    private final Operator operator;
    private final Object value;

    public ComparisonCondition(String column, Operator operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Appends the condition's SQL, with "?" for the value, and adds the value to the parameters.
     * A null value compared for equality becomes IS NULL or IS NOT NULL.
     */
    void appendTo(StringBuilder sql, List<Object> parameters) {
        if (value == null && (operator == Operator.EQUAL || operator == Operator.NOT_EQUAL)) {
            sql.append(column).append(operator == Operator.EQUAL ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(column).append(' ').append(operator.getSymbol()).append(" ?");
            parameters.add(value);
        }
    }
}
