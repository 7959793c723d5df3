/*
 * The conditions of a WHERE clause, all of which must hold. getSQL gives the clause text with "?"
 * for each value, and getParameters the values in the same order.
 */
package COM.AldeNo.Sql;

import java.util.ArrayList;
import java.util.List;

public class ConditionalExpression {

    private final List<ComparisonCondition> conditions = new ArrayList<ComparisonCondition>();

    public ConditionalExpression add(ComparisonCondition condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * @return true if there is no condition, so every row matches
     */
    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    /**
     * @return the conditions joined with AND, without the WHERE keyword; empty if there are none
     */
    public String getSQL() {
        return render(new ArrayList<Object>());
    }

    /**
     * @return the values of the conditions, in the order of the "?" in getSQL
     */
    public List<Object> getParameters() {
        List<Object> parameters = new ArrayList<Object>();
        render(parameters);
        return parameters;
    }

    private String render(List<Object> parameters) {
        StringBuilder sql = new StringBuilder();
        for (ComparisonCondition c : conditions) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            c.appendTo(sql, parameters);
        }
        return sql.toString();
    }

    public String toString() {
        return getSQL();
    }
}
