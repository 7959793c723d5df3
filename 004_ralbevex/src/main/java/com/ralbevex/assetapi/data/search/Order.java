/*
 * One entry of the ORDER section: a field name and the direction in which it is sorted. Two
 * entries are equal when field and direction match; toString prints "field ASCENDING" and so on.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * This class represents one sort field of a query.
 * @see Orders
 */
@Exported
public class Order {

	private String field;
	private SortDirection direction;

	public Order() {
	}

	// copy constructor
	public Order(Order source) {
		setField(source.getField());
		setDirection(source.getDirection());
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public SortDirection getDirection() {
		return direction;
	}

	public void setDirection(SortDirection direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		return field + " " + direction;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((field == null) ? 0 : field.hashCode());
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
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
		Order other = (Order) obj;
		if (field == null) {
			if (other.field != null)
				return false;
		} else if (!field.equals(other.field))
			return false;
		return direction == other.direction;
	}
}
