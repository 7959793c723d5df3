/*
 * Declares a two-step fluent route to a Filter. where names a field and returns a finalizer of
 * type T, whose is or isNot call then supplies the relational operator and the values and returns
 * the finished Filter.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * This interface can be used to create the <code>WHERE</code> section of a
 * query.
 *
 *
 * @see Order
 * @see Filter
 * @see Expression
 * @see Operand
 * @param <T>
 */
@Exported
public interface FilterBuilder<T extends FilterBuilder.FilterFinalizer> {

	/**
	 * Concrete builders are to set the appropriate logical operator based on the context.
	 * @param field the name of the field
	 *
	 * @return the builder used to produce the expression
	 */
	T where(String field);

	/**
	 *  This interface can be used to create the <code>WHERE</code> section of a
	 * query.
	 * <p>
	 * Concrete implementations are required to set the expression, logical operations as
	 * appropriate.<p> The returned filter may be a composite of filters as appropriate.
	 * </p>
	 *
	 */
	@Exported
	static interface FilterFinalizer {

		/**
		 * Takes at least one criterion, plus optional extra ones through varargs. isNot below is
		 * the negated form of this call.
		 */
		Filter is(BinaryRelationalOperator o, String criteria, String... criteria0);

		Filter isNot(BinaryRelationalOperator o, String criteria, String... criteria0);
	}
}
