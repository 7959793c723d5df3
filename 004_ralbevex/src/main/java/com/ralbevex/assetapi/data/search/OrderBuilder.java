package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * This interface can be used to create the <code>ORDER</code> section of a
 * query.
 *
 * <p>
 * Concrete implementations are required to set the desired sorting order, the sort direction, along
 * with a chain of such, if required.
 * </p>
 *
 * @see Order
 * @see Filter
 * @see Expression
 * @see Operand
 * @param <T> the chain builder type
 */
@Exported
public interface OrderBuilder<T extends OrderBuilder.OrderChainBuilder<?>> {

	/**
	 * Specifies the field to use for ordering and the first set of fields if any.
	 * @param field
	 * @param moreFields
	 */
	T orderBy(String field, String... moreFields);

	/**
	 * Sets the sorting direction. The implementers are required to patch the sort
	 * direction of each filed.
	 *
	 * @param direction the direction of the sort; must not be {@code null}.
	 * @param field
	 * @param moreFields
	 */
	T orderBy(SortDirection direction, String field, String... moreFields);

	/**
	 * Builds and returns the whole set of ordering rules.
	 *
	 * @return the ordering rules
	 */
	Orders build();

	/**
	 * Implements a <code>thenBy</code> expression.
	 * <p>
	 * The implementers are required to set the sort order as appropriate.
	 * </p>
	 *
	 * @see OrderBuilder
	 * @see Order
	 * @see SortDirection
	 */
	@Exported
	public static interface OrderChainBuilder<T extends OrderBuilder.OrderChainBuilder<T>> {

		/**
		 * Sets the sort order and the next set of fields.
		 *
		 * @param field the name of the field on which the order will be applied. Must
		 *        not be {@code null}
		 * @param moreFields the name of the fields on which the order will be applied. Must
		 *        not be {@code null}
		 *
		 * @return the current builder instance
		 */
		T thenBy(String field, String... moreFields);

		/**
		 * Sets the sorting direction. The implementers are required to patch the sort
		 * direction of each filed.
		 *
		 * @param direction the direction of the sort. Must not be {@code null}.
		 *
		 * @return the current builder instance.
		 */
		T thenBy(SortDirection direction, String field, String... moreFields);

		/**
		 * Creates and returns the sorting criteria.
		 *
		 * @return the sorting criteria
		 */
		Orders build();
	}
}
