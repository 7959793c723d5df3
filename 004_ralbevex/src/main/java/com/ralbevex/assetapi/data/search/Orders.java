/*
 * Holds the ORDER section as an insertion-ordered LinkedHashSet of Order entries. add drops an
 * Order equal to one already held, and iteration follows the order in which entries were added.
 * toString renders the entries as ORDER BY first THEN BY second and so on. equals and hashCode
 * copy the set into lists, so two Orders are equal only with the same entries in the same order.
 */
package com.ralbevex.assetapi.data.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * This class represents the <code>ORDER</code> section of a query.
 * @see Filter
 * @see Expression
 * @see com.ralbevex.assetapi.data.search.Operand Operand
 * @see OrderBuilder
 */
@Exported
public class Orders implements Iterable<Order> {

	private Collection<Order> orders;

	public Orders() {
		orders = new LinkedHashSet<Order>();
	}

	// copy constructor
	public Orders(Orders source) {
		this();
		// Each entry goes through Order's copy constructor, so the new Orders holds its own Order
		// objects rather than the source's.
		copyOrders(source, this);
	}

	private static void copyOrders(Orders source, Orders target) {
		for (Order each : source) {
			target.add(new Order(each));
		}
	}

	public boolean isEmpty() {
		return orders.isEmpty();
	}

	public boolean contains(Order o) {
		return orders.contains(o);
	}

	public Order[] toArray(Order[] a) {
		return orders.toArray(a);
	}

	public boolean add(Order e) {
		return orders.add(e);
	}

	/**
	 * Appends the other's entries in their iteration order and skips those already present.
	 */
	public boolean addAll(Orders e) {
		return orders.addAll(e.orders);
	}

	public boolean remove(Order o) {
		return orders.remove(o);
	}

	public boolean removeAll(Orders c) {
		return orders.removeAll(c.orders);
	}

	public boolean retainAll(Orders c) {
		return orders.retainAll(c.orders);
	}

	public void clear() {
		orders.clear();
	}

	@Override
	public Iterator<Order> iterator() {
		return orders.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Order each : orders) {
			if (first) {
				first = false;
				sb.append("ORDER BY");
			} else {
				sb.append(" ").append("THEN BY");
			}
			sb.append(" ").append(each);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		List<Order> thisAsList = new ArrayList<Order>();
		thisAsList.addAll(orders);

		result = prime * result + thisAsList.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof accepts subclasses of Orders, unlike the getClass check in Filter.
		if (!(obj instanceof Orders))
			return false;
		Orders other = (Orders) Orders.class.cast(obj);
		// A size mismatch returns false before the two list copies are built.
		if (other.orders.size() != orders.size()) {
			return false;
		}

		List<Order> thisAsList = new ArrayList<Order>();
		thisAsList.addAll(orders);

		List<Order> otherAsList = new ArrayList<Order>();
		otherAsList.addAll(other.orders);

		return thisAsList.equals(otherAsList);
	}
}
