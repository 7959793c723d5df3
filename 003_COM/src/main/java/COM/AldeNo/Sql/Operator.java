/*
 * The comparison operators of a ComparisonCondition, with their SQL symbols.
 */
package COM.AldeNo.Sql;

public enum Operator {
    EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="), LIKE("LIKE");

    private final String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }

    /**
     * @return the SQL symbol of the operator
     */
    public String getSymbol() {
        return symbol;
    }
}
