/*
 * Holds the two sides of a comparison in the shared protected literal field. LeftOperand wraps a
 * single value and RightOperand wraps an array of values. Both have copy constructors, value-based
 * equals and hashCode, and a toString of the held value.
 */
package com.ralbevex.assetapi.data.search;

import java.util.Arrays;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.ArrayUtils;

@Exported
public abstract class Operand<T> {

	protected T literal;

	@Exported
	public static class LeftOperand<T> extends Operand<T> {

		public LeftOperand() {
		}

		public LeftOperand(LeftOperand<T> source) {
			set(source.get());
		}

		public T get() {
			return getLiteral();
		}

		public void set(T literal) {
			setLiteral(literal);
		}

		@Override
		public String toString() {
			return String.valueOf(getLiteral());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LeftOperand<?> other = (LeftOperand<?>) LeftOperand.class.cast(obj);
			if (literal == null) {
				if (other.literal != null)
					return false;
			} else if (!literal.equals(other.literal))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((literal == null) ? 0 : literal.hashCode());
			return result;
		}
	}

	@Exported
	public static class RightOperand<T> extends Operand<T[]> {

		public RightOperand() {
		}

		/**
		 * A null source array leaves this operand's literal null. Otherwise the array is split
		 * into its first element and the rest, so that set builds a fresh array; an array filled
		 * by set is never empty.
		 */
		public RightOperand(RightOperand<T> source) {
			T[] sourceLiterals = source.get();
			if (sourceLiterals != null) {
				T literal = sourceLiterals[0];
				T[] moreLiterals = ArrayUtils.subarray(sourceLiterals, 1, sourceLiterals.length);
				set(literal, moreLiterals);
			}
		}

		public T[] get() {
			return getLiteral();
		}

		@SafeVarargs
		public final void set(T literal, T... moreLiterals) {
			// ArrayUtils.add returns a new array with literal at index 0, so set("a", "b", "c")
			// stores [a, b, c] and the caller's varargs array is not kept.
			T[] allLiterals = ArrayUtils.add(moreLiterals, 0, literal);
			setLiteral(allLiterals);
		}

		@Override
		public String toString() {
			T[] literals = getLiteral();
			// Prints the values in list form, such as [a, b], and prints null for a missing array.
			return String.valueOf(literals == null ? literals : Arrays.asList(literals));
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RightOperand<?> other = (RightOperand<?>) RightOperand.class.cast(obj);
			if (literal == null) {
				if (other.literal != null)
					return false;
			} else if (!Arrays.equals(literal, other.literal))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes the elements in order from seed 1 with multiplier 31, which is the same result
			// Arrays.hashCode gives for a non-null array. Arrays that are equal under
			// Arrays.equals therefore hash alike.
			if (literal == null)
				return prime * result;
			for (T e : literal) {
				result = prime * result + ((e == null) ? 0 : e.hashCode());
			}
			return result;
		}
	}

	protected T getLiteral() {
		return literal;
	}

	protected void setLiteral(T literal) {
		this.literal = literal;
	}
}
