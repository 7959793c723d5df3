/*
 * Represents a WHERE clause as a binary tree. Each node is either a leaf holding one Expression or
 * an inner node holding a left subtree, a right subtree and an AND or OR operator. The setters
 * keep these two shapes apart: setting an expression clears the branch fields, and setting a
 * branch or the operator clears the expression. The and and or methods wrap this filter and
 * another under a new node. complement builds a negated copy by De Morgan's rules. toString prints
 * the tree with parentheses only where an OR sits under an AND.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * This class can be used to create the <code>WHERE</code> clause
 * 
 * @see Expression
 * @see Operand
 */
@Exported
public class Filter {

	private Expression expression;
	private Filter left;
	private Filter right;
	private BinaryLogicalOperator logicalOperator;

	public Filter() {
	}

	/**
	 * Deep copy. A leaf gets a new Expression built from the source's, and an inner node copies
	 * the operator and recurses into each non-null child, so no Filter node is shared with the
	 * source.
	 */
	public Filter(Filter source) {
		Expression expression = source.getExpression();
		if (expression != null) {
			setExpression(new Expression(expression));
		} else {
			setLogicalOperator(source.getLogicalOperator());
			Filter left = source.getLeft();
			if (left != null) {
				setLeft(new Filter(left));
			}
			Filter right = source.getRight();
			if (right != null) {
				setRight(new Filter(right));
			}
		}
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression e) {
		this.expression = e;
		resetBinaryOperation();
	}

	public Filter getLeft() {
		return left;
	}

	public void setLeft(Filter left) {
		this.left = left;
		resetExpression();
	}

	public Filter getRight() {
		return right;
	}

	public void setRight(Filter right) {
		this.right = right;
		resetExpression();
	}

	public BinaryLogicalOperator getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(BinaryLogicalOperator logicalOperator) {
		this.logicalOperator = logicalOperator;
		resetExpression();
	}

	private void resetBinaryOperation() {
		this.left = null;
		this.right = null;
		this.logicalOperator = null;
	}

	private void resetExpression() {
		this.expression = null;
	}

	public Filter complement() {

		return complement(this);
	}

	private Filter complement(Filter filter) {

		// A node without an operator is handled as a leaf. The copy's Expression has its
		// complement flag flipped, and the original filter is left unchanged.
		if (filter.getLogicalOperator() == null) {
			Filter complement = new Filter(filter);
			Expression expression = complement.getExpression();
			expression.setComplement(!expression.isComplement());
			return complement;
		}
		// De Morgan: complement both sides and swap the operator
		Filter complement = new Filter();
		// Example: (a OR b) becomes (NOT a AND NOT b). Both children are complemented recursively,
		// so every level of a nested tree is flipped.
		complement.setLeft(complement(filter.getLeft()));
		complement.setRight(complement(filter.getRight()));
		BinaryLogicalOperator op = filter.getLogicalOperator();
		if (op == BinaryLogicalOperator.OR) {
			complement.setLogicalOperator(BinaryLogicalOperator.AND);
		} else {
			complement.setLogicalOperator(BinaryLogicalOperator.OR);
		}
		return complement;
	}

	public Filter and(Filter other) {
		return binaryOperation(other, BinaryLogicalOperator.AND);
	}

	public Filter or(Filter other) {
		return binaryOperation(other, BinaryLogicalOperator.OR);
	}

	/**
	 * The new node holds this filter and other by reference, not as copies, so later changes to
	 * either one also change the composite. Use the copy constructor first if that must not
	 * happen.
	 */
	private Filter binaryOperation(Filter other, BinaryLogicalOperator operator) {
		Filter composite = new Filter();
		composite.setLeft(this);
		composite.setLogicalOperator(operator);
		composite.setRight(other);
		return composite;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A leaf prints its expression, or null when none is set. An OR node prints both sides
		// without parentheses because OR binds loosest.
		if (getLogicalOperator() == null) {
			return String.valueOf(expression);
		} else if (logicalOperator == BinaryLogicalOperator.OR) {
			sb.append(left).append(" ").append(BinaryLogicalOperator.OR).append(" ").append(right);
			return sb.toString();
		}

		// Under AND, an OR child is wrapped in parentheses, so a AND (b OR c) keeps its meaning
		// when printed.
		if (left != null && left.logicalOperator == BinaryLogicalOperator.OR) {
			sb.append("(").append(left).append(")");
		} else {
			sb.append(left);
		}
		sb.append(" ").append(BinaryLogicalOperator.AND).append(" ");
		if (right != null && right.logicalOperator == BinaryLogicalOperator.OR) {
			sb.append("(").append(right).append(")");
		} else {
			sb.append(right);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + ((logicalOperator == null) ? 0 : logicalOperator.hashCode());
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// A node with no expression is compared by operator and by both subtrees recursively;
		// otherwise only the expressions are compared. Comparing the expression alone is enough
		// because a leaf's setters leave its branch fields null.
		Filter other = (Filter) Filter.class.cast(obj);
		if (expression == null) {
			if (other.expression != null)
				return false;
			if (logicalOperator != other.logicalOperator)
				return false;
			if (left == null) {
				if (other.left != null)
					return false;
			} else if (!left.equals(other.left))
				return false;
			if (right == null) {
				if (other.right != null)
					return false;
			} else if (!right.equals(other.right))
				return false;
		} else if (!expression.equals(other.expression))
			return false;
		return true;
	}

}
