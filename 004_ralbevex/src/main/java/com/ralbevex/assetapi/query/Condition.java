package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

/**
 * Use this to define a logical or nested condition in your query.
 *
 */
@Exported
public interface Condition {
    /**
     * Join type of the condition - "and" or "or"
     * @return join type
     */
    JoinTypeEnum getJoinType();

    /**
     * The left side of the condition, either an expression or a nested condition.
     * @return left side of the condition
     */
    Condition getLeftCondition();

    /**
     * The right side of the condition, either an expression or a nested condition.
     * @return right side of the condition
     */
    Condition getRightCondition();

    /**
     * The condition expression.
     * @return condition expression
     */
    ConditionExpression getExpression();

    /**
     * Returns a composite condition that is a logical "and"
     * @param right right side of the condition
     * @return composite condition that is a logical "and"
     */
    Condition and(Condition right);

    /**
     * Returns a composite condition that is a logical "or"
     * @param right right side of the condition
     * @return composite condition that is a logical "or"
     */
    Condition or(Condition right);
}
