/*
 * Builds search query conditions as a binary tree whose leaves hold a field name, an operation, a
 * value list and a negate flag, and whose inner nodes are AND or OR markers. The field-based
 * constructors put a single condition in a one-node tree. Every and/or overload builds such a leaf
 * and joins it with the current tree under a new root, returning a new expression while leaving
 * both operands unchanged. Paging and sort settings are kept beside the tree, and a tree can also
 * be built directly from a query string.
 */
package com.ralbevex.search.query;

import com.ralbevex.cs.core.search.query.ConditionNode;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.util.BinaryTree;

import java.util.Collections;
import java.util.List;

/**
 * Default implementation of {@link QueryExpression}
 * <p>
 */

public class QueryExpressionImpl implements QueryExpression {

	/**
	 * Null until setSortOrder is called.
	 */
	private List<SortOrder> sortOrder;

	/**
	 * Paging defaults: results start at index 0 and at most 100 are requested unless the setters
	 * change them.
	 */
	private int startIndex = 0;

	private int maxResults = 100;

	private BinaryTree<Object> binaryTree;

	/**
	 * Set only by the String constructor; getStringFormat returns null for expressions built from
	 * conditions or by and/or.
	 */
	private String _stringValue;

	/**
	 * 
	 * @param fieldName
	 *            fieldname
	 * @param op
	 *            {@link Operation}
	 * @param value
	 *            object to be matched against the value of the field
	 */
	public QueryExpressionImpl(String fieldName, Operation op, Object value) {
		// A single value is wrapped in an immutable one-element list, so the condition node always
		// holds a List.
		this(fieldName, op, Collections.singletonList(value));
	}

	/**
	 * 
	 * @param fieldName
	 *            fieldname
	 * @param op
	 *            {@link Operation}
	 * @param values
	 *            list of object to be matched against the value of the field
	 */
	public QueryExpressionImpl(String fieldName, Operation op, List values) {
		this(fieldName, op, values, false);
	}

	/**
	 * 
	 * @param fieldName
	 *            fieldname
	 * @param op
	 *            {@link Operation}
	 * @param value
	 *            object to be matched against the value of the field
	 * @param negate
	 *            whether to apply not (!)
	 */
	public QueryExpressionImpl(String fieldName, Operation op, Object value, boolean negate) {
		this(fieldName, op, Collections.singletonList(value), negate);
	}

	/**
	 * 
	 * @param fieldName
	 *            fieldname
	 * @param op
	 *            {@link Operation}
	 * @param values
	 *            list of object to be matched against the value of the field
	 * @param negate
	 *            whether to apply not (!)
	 */
	public QueryExpressionImpl(String fieldName, Operation op, List values, boolean negate) {
		// The condition node becomes the only node of the new tree.
		final _ConditionNodeImpl cond = new _ConditionNodeImpl(fieldName, op, values, negate);
		binaryTree = new BinaryTree<Object>(cond);
	}

	/**
	 * 
	 * @param stringValue
	 *            String representation of query expression
	 */

	public QueryExpressionImpl(String stringValue) {
		this.binaryTree = new BinaryTree<Object>(stringValue);
		_stringValue = stringValue;
	}

	/**
	 * Used only by and/or, which assign binaryTree right after construction.
	 */
	private QueryExpressionImpl() {

	}

	public String getStringFormat() {
		return _stringValue;
	}

	public QueryExpression and(String fieldname, Operation op, Object value) {
		return this.and(new QueryExpressionImpl(fieldname, op, value));
	}

	public QueryExpression and(String fieldname, Operation op, Object value, boolean negate) {
		return this.and(new QueryExpressionImpl(fieldname, op, value, negate));
	}

	public QueryExpression and(String fieldname, Operation op, List values) {
		return this.and(new QueryExpressionImpl(fieldname, op, values));
	}

	public QueryExpression and(String fieldname, Operation op, List values, boolean negate) {
		return this.and(new QueryExpressionImpl(fieldname, op, values, negate));
	}

	public QueryExpression or(String fieldname, Operation op, Object value) {
		return this.or(new QueryExpressionImpl(fieldname, op, value));
	}

	public QueryExpression or(String fieldname, Operation op, Object value, boolean negate) {
		return this.or(new QueryExpressionImpl(fieldname, op, value, negate));
	}

	public QueryExpression or(String fieldname, Operation op, List values) {
		return this.or(new QueryExpressionImpl(fieldname, op, values));
	}

	public QueryExpression or(String fieldname, Operation op, List values, boolean negate) {
		return this.or(new QueryExpressionImpl(fieldname, op, values, negate));
	}

	/**
	 * Joins the two trees under an AND root, with this tree on the left. The result starts with
	 * default paging, no sort order and no string format, so those settings must be set again on
	 * it.
	 */
	public QueryExpression and(QueryExpression q) {
		QueryExpressionImpl ret = new QueryExpressionImpl();
		ret.binaryTree = new BinaryTree<Object>(ConditionNode.AND, this.binaryTree, q.getBinaryTree());
		return ret;
	}

	/**
	 * Works like and, but with an OR root; a.or(b).and(c) gives an AND root with (a OR b) on its
	 * left and c on its right.
	 */
	public QueryExpression or(QueryExpression q) {
		QueryExpressionImpl ret = new QueryExpressionImpl();
		ret.binaryTree = new BinaryTree<Object>(ConditionNode.OR, this.binaryTree, q.getBinaryTree());
		return ret;
	}

	public List<SortOrder> getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(List<SortOrder> sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public BinaryTree<Object> getBinaryTree() {
		return binaryTree;
	}

	/**
	 * Leaf payload of the tree; the values list is stored as passed, and negate is the only field
	 * that can change after construction.
	 */
	private static class _ConditionNodeImpl implements ConditionNode {
		private String fieldName;

		private Operation operation;

		private List values;

		private boolean negate;

		_ConditionNodeImpl(String fieldname, Operation op, List values, boolean negate) {
			this.fieldName = fieldname;
			this.operation = op;
			this.values = values;
			this.negate = negate;
		}

		public String getFieldName() {
			return fieldName;
		}

		public Operation getOperation() {
			return operation;
		}

		public List getValues() {
			return values;
		}

		public boolean isNegate() {
			return negate;
		}

		public void setNegate(boolean negate) {
			this.negate = negate;
		}
	}
}
