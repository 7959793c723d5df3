package com.ralbevex.assetapi.query;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Use this to define where-clause conditions in your query.
 *
 */
@Exported
public interface ConditionExpression {
    /**
     * @return the attribute name
     */
    String getAttributeName();

    /**
     * @return comparison operation
     */
    OpTypeEnum getOpType();

    /**
     * Clause comparison values.
     * @return clause where-clause values
     */
    List getValues();

    /**
     * Query properties.
     * @return query properties.
     */
    QueryProperties getProperties();
}
