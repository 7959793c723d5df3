/*
 * Builder-style query description: each and/or call adds a condition made of a field, an operation
 * and one or more values, optionally negated, and returns a QueryExpression so that calls can be
 * chained. Paging and sorting settings are held alongside, and getBinaryTree exposes the built
 * structure to converters.
 */
package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.util.BinaryTree;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * All search methods expect a query expression object that contains the search criteria. Each query expression
 * object should contain all search criteria.
 */

@Exported
public interface QueryExpression {

    public String getStringFormat();

    /**
     * Single-value form; the List overloads give several values to one condition, and the
     * overloads with negate can invert it.
     */
    public QueryExpression and(String fieldName, Operation operation, Object value);

    public QueryExpression and(String fieldName, Operation operation, Object value, boolean negate);

    public QueryExpression and(String fieldName, Operation operation, List values);

    public QueryExpression and(String fieldName, Operation operation, List values, boolean negate);

    public QueryExpression or(String fieldName, Operation operation, Object value);

    public QueryExpression or(String fieldName, Operation operation, Object value, boolean negate);

    public QueryExpression or(String fieldName, Operation operation, List values);

    public QueryExpression or(String fieldName, Operation operation, List values, boolean negate);

    /**
     * Joins a whole expression rather than one condition, which allows nested groups of
     * conditions.
     */
    public QueryExpression and(QueryExpression q);

    public QueryExpression or(QueryExpression q);

    /**
     * Start index and max results select which slice of the hits a search returns.
     */
    int getStartIndex();

    void setStartIndex(int startIndex);

    int getMaxResults();

    void setMaxResults(int maxResults);

    public void setSortOrder(List<SortOrder> sortOrder);

    public List<SortOrder> getSortOrder();

    public BinaryTree<Object> getBinaryTree();
}
