/*
 * Collects sort orders in the order fields are first named; orderBy and the chain's thenBy both
 * add to the same Orders list and return one shared chain object. build returns a copy, so it can
 * be called repeatedly while the builder keeps growing.
 */
package com.ralbevex.assetapi.data.search.impl;

import com.ralbevex.assetapi.data.search.Order;
import com.ralbevex.assetapi.data.search.Orders;
import com.ralbevex.assetapi.data.search.SortDirection;

public final class OrderBuilder implements
		com.ralbevex.assetapi.data.search.OrderBuilder<OrderBuilder.OrderChainBuilder> {
	private final Orders orders = new Orders();
	private final OrderChainBuilder chainBuilder = new OrderChainBuilder(this);

	Orders getOrders() {
		return new Orders(orders);
	}

	/**
	 * Sorts ascending when no direction is given.
	 */
	@Override
	public OrderChainBuilder orderBy(final String sortField,
			final String... moreFields) {
		return orderBy(SortDirection.ASCENDING, sortField, moreFields);
	}

	@Override
	public OrderChainBuilder orderBy(final SortDirection sortDirection,
			final String sortField, final String... moreFields) {
		Order order = new Order();
		order.setDirection(sortDirection);
		order.setField(sortField);
		addOrFlip(orders, order);

		for (final String each : moreFields) {
			order = new Order();
			order.setDirection(sortDirection);
			order.setField(each);
			addOrFlip(orders, order);
		}
		return chainBuilder;
	}

	/**
	 * Keeps each field once: a repeated field with the same direction changes nothing and yields
	 * false; with the other direction the existing entry's direction is changed in place, keeping
	 * its position. Example: orderBy("name").thenBy(DESCENDING, "date", "name") gives name
	 * descending, then date descending.
	 */
	private boolean addOrFlip(final Orders orders, final Order order) {
		for (final Order each : orders) {
			if (each.getField().equals(order.getField())) {
				final SortDirection currentDirection = each.getDirection();
				final SortDirection newDirection = order.getDirection();
				if (currentDirection == newDirection) {
					return false;
				} else {
					// flip
					each.setDirection(newDirection);
					return true;
				}
			}
		}
		// else add
		return orders.add(order);
	}

	public Orders build() {
		return new Orders(orders);
	}

	public static final class OrderChainBuilder implements
			com.ralbevex.assetapi.data.search.OrderBuilder.OrderChainBuilder<OrderChainBuilder> {
		private OrderBuilder head;

		public OrderChainBuilder(final OrderBuilder head) {
			this.head = head;
		}

		Orders getOrders() {
			return head.getOrders();
		}

		@Override
		public OrderChainBuilder thenBy(final String sortField,
				final String... moreFields) {
			return head.orderBy(sortField, moreFields);
		}

		@Override
		public OrderChainBuilder thenBy(final SortDirection sortDirection,
				final String sortField, final String... moreFields) {
			return head.orderBy(sortDirection, sortField, moreFields);
		}

		@Override
		public Orders build() {
			return head.build();
		}
	}
}
