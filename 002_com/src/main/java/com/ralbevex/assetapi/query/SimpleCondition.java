/*
 * A node of a query condition tree: either a leaf holding one ConditionExpression, or an inner
 * node joining a left and a right condition with AND or OR. and/or build a new inner node and
 * leave both operands unchanged.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

@Exported
public class SimpleCondition implements Condition {

	private ConditionExpression _expression;

	private Condition _left;

	private Condition _right;

	private JoinTypeEnum _joinType;

	public SimpleCondition(ConditionExpression expression) {
		_expression = expression;
	}

	public SimpleCondition(Condition left, JoinTypeEnum joinType, Condition right) {
		_left = left;
		_joinType = joinType;
		_right = right;
	}

	public JoinTypeEnum getJoinType() {
		return _joinType;
	}

	public Condition getLeftCondition() {
		return _left;
	}

	public Condition getRightCondition() {
		return _right;
	}

	public ConditionExpression getExpression() {
		return _expression;
	}

	public Condition and(Condition right) {
		return new SimpleCondition(this, JoinTypeEnum.AND, right);
	}

	public Condition or(Condition right) {
		return new SimpleCondition(this, JoinTypeEnum.OR, right);
	}

	@Override
	public String toString() {
		if (null != _expression) {
			return _expression.getAttributeName() + " " + _expression.getOpType() + " "
					+ _expression.getValues();
		}
		return "(" + _left + " " + _joinType + " " + _right + ")";
	}
}
