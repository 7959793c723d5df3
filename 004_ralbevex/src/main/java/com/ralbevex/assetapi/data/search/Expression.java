/*
 * One comparison of a WHERE clause: a field (left operand), a relational operator and one or more
 * values (right operand). The complement flag negates the comparison; toString prints it with the
 * operator's negative symbol, e.g. name != [a, b].
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * This class represents a leaf condition of a {@link Filter}.
 * @see Filter
 * @see com.ralbevex.assetapi.data.search.Operand Operand
 */
@Exported
public class Expression {

	private Operand.LeftOperand<String> left;
	private Operand.RightOperand<String> right;
	private BinaryRelationalOperator relationalOperator;
	private boolean complement;

	public Expression() {
	}

	// copy constructor
	public Expression(Expression source) {
		if (source.getLeft() != null) {
			setLeft(new Operand.LeftOperand<String>(source.getLeft()));
		}
		if (source.getRight() != null) {
			setRight(new Operand.RightOperand<String>(source.getRight()));
		}
		setRelationalOperator(source.getRelationalOperator());
		setComplement(source.isComplement());
	}

	public Operand.LeftOperand<String> getLeft() {
		return left;
	}

	public void setLeft(Operand.LeftOperand<String> left) {
		this.left = left;
	}

	public Operand.RightOperand<String> getRight() {
		return right;
	}

	public void setRight(Operand.RightOperand<String> right) {
		this.right = right;
	}

	public BinaryRelationalOperator getRelationalOperator() {
		return relationalOperator;
	}

	public void setRelationalOperator(BinaryRelationalOperator relationalOperator) {
		this.relationalOperator = relationalOperator;
	}

	public boolean isComplement() {
		return complement;
	}

	public void setComplement(boolean complement) {
		this.complement = complement;
	}

	@Override
	public String toString() {
		String op = relationalOperator == null ? null
				: complement ? relationalOperator.negativeSymbolic() : relationalOperator.symbolic();
		return left + " " + op + " " + right;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		result = prime * result + ((relationalOperator == null) ? 0 : relationalOperator.hashCode());
		result = prime * result + (complement ? 1231 : 1237);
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
		Expression other = (Expression) obj;
		if (complement != other.complement || relationalOperator != other.relationalOperator)
			return false;
		if (left == null) {
			if (other.left != null)
				return false;
		} else if (!left.equals(other.left))
			return false;
		if (right == null) {
			return other.right == null;
		}
		return right.equals(other.right);
	}
}
