/*
 * Builds a single-comparison Filter in two steps: where records the left operand in a new
 * expression, and the returned finalizer's is or isNot adds the operator and right values to that
 * same expression. isNot then replaces the filter with its complement. Each returned Filter is a
 * copy, so later calls on the builder do not alter it.
 */
package com.ralbevex.assetapi.data.search.impl;

import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Expression;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.Operand;

public final class FilterBuilder implements
		com.ralbevex.assetapi.data.search.FilterBuilder<FilterBuilder.FilterFinalizer> {
	private Filter filter = new Filter();

	Filter getFilter() {
		return new Filter(filter);
	}

	@Override
	public FilterFinalizer where(final String left) {
		setIntoFilter(left);
		return new FilterFinalizer(this);
	}

	/**
	 * Replaces any earlier expression, so calling where again discards a previous condition.
	 */
	private void setIntoFilter(final String left) {
		final Operand.LeftOperand<String> leftOp = new Operand.LeftOperand<String>();
		leftOp.set(left);

		final Expression e = new Expression();
		filter.setExpression(e);
		e.setLeft(leftOp);
	}

	/**
	 * Writes into the expression created by where, so where must be called first.
	 */
	private void setIntoFilter(final BinaryRelationalOperator operator,
			final String right, final String... moreValues) {
		final Expression e = filter.getExpression();
		e.setRelationalOperator(operator);

		final Operand.RightOperand<String> rightOp = new Operand.RightOperand<String>();
		rightOp.set(right, moreValues);

		e.setRight(rightOp);
	}

	public void complementFilter() {
		filter = filter.complement();
	}

	public static final class FilterFinalizer implements
			com.ralbevex.assetapi.data.search.FilterBuilder.FilterFinalizer {
		private final FilterBuilder head;

		FilterFinalizer(final FilterBuilder head) {
			this.head = head;
		}

		Filter getFilter() {
			return head.getFilter();
		}

		@Override
		public Filter is(final BinaryRelationalOperator operator,
				final String right, final String... moreValues) {
			head.setIntoFilter(operator, right, moreValues);
			return head.getFilter();
		}

		@Override
		public Filter isNot(final BinaryRelationalOperator operator,
				final String right, final String... moreValues) {
			head.setIntoFilter(operator, right, moreValues);
			head.complementFilter();
			return head.getFilter();
		}
	}
}
