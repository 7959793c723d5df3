/*
 * Holds the parts of one search request (phrase, selected fields, types and subtypes, site,
 * filter, sort orders, page size and start position) and renders them as a readable query-like
 * string. A new instance starts with a page size of 1000 and a start position of 1. The copy
 * constructor sends every value back through the setters. As a result, the fields and from
 * collections are rebuilt, and filter and orders are rebuilt through their own copy constructors.
 * setTop and setStart never store a non-positive value; they fall back to the defaults instead.
 */
package com.ralbevex.assetapi.data.search;

import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

/**
 * Describes search queries.
 * 
 */
@Exported
public final class Query {
	public static final BigInteger DEFAULT_VALUE_TOP = new BigInteger("1000");
	public static final BigInteger DEFAULT_VALUE_START_AT = BigInteger.ONE;

	private String phrase;
	private Set<String> fields;
	private boolean allFields;
	private Map<String, Collection<String>> from;
	private String in;
	private Filter filter;
	private Orders orders;
	private BigInteger top;
	private BigInteger start;
	/**
	 * Boxed, so setCaseSensitive(null) is accepted and isCaseSensitive can then return null.
	 */
	private Boolean caseSensitive = false;

	public Query() {
		top = DEFAULT_VALUE_TOP;
		start = DEFAULT_VALUE_START_AT;
	}

	/**
	 * The DeepCopy constructor for the Query
	 */
	public Query(Query source) {
		// source must not be null. Its top and start always hold positive values, because setTop
		// and setStart are the only writers besides the constructor.
		setPhrase(source.getPhrase());
		setFields(source.getFields());
		setAllFields(source.isAllFields());
		setFrom(source.getFrom());
		setIn(source.getIn());
		// A null filter or orders in the source leaves this copy's field null rather than building
		// an empty object.
		Filter filter = source.getFilter();
		if (filter != null)
			setFilter(new Filter(source.getFilter()));
		Orders orders = source.getOrders();
		if (orders != null)
			setOrders(new Orders(orders));
		setTop(source.getTop());
		setStart(source.getStart());
		setCaseSensitive(source.isCaseSensitive());

	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public Collection<String> getFields() {
		return fields;
	}

	public void setFields(Collection<String> fields) {
		// Copies into a LinkedHashSet, which keeps the caller's order and drops duplicates. For
		// example, [a, b, a] is stored as [a, b]. Later changes to the caller's collection do not
		// reach the query, but getFields hands out the stored set itself.
		this.fields = fields == null ? null : new LinkedHashSet<String>(fields);
	}

	public boolean isAllFields() {
		return allFields;
	}

	public void setAllFields(boolean allFields) {
		this.allFields = allFields;
	}

	public Map<String, Collection<String>> getFrom() {
		return from;
	}

	public Boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(Boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void setFrom(Map<String, Collection<String>> from) {
		Map<String, Collection<String>> targetFrom = null;
		if (from != null) {
			// Copies the map and then replaces each value with its own LinkedHashSet. This way
			// neither the outer map nor any subtype collection is shared with the caller. A null
			// subtype collection stays null.
			targetFrom = new LinkedHashMap<String, Collection<String>>(from);
			for (String type : from.keySet()) {
				Collection<String> subtypes = from.get(type);
				Collection<String> targetSubtypes = null;
				if (subtypes != null) {
					targetSubtypes = new LinkedHashSet<String>(subtypes);
				}
				targetFrom.put(type, targetSubtypes);
			}
		}
		this.from = targetFrom;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Orders getOrders() {
		return orders;
	}

	public void setOrders(Orders orders) {
		this.orders = orders;
	}

	public BigInteger getTop() {
		return top;
	}

	public void setTop(BigInteger top) {
		// Values of zero or less fall back to 1000: setTop(0) stores 1000 and setTop(25) stores
		// 25. A null argument fails, because compareTo is called on it.
		if (top.compareTo(BigInteger.ZERO) > 0)
			this.top = top;
		else
			this.top = DEFAULT_VALUE_TOP;
	}

	public BigInteger getStart() {
		return start;
	}

	public void setStart(BigInteger start) {
		// Positions count from 1, so 0 or -3 becomes 1. A null argument fails, as in setTop.
		if (start.compareTo(BigInteger.ZERO) > 0)
			this.start = start;
		else
			this.start = DEFAULT_VALUE_START_AT;
	}

	@Override
	public String toString() {
		// Example: phrase "cat", defaults and allFields true give "SEARCH FOR [cat] SELECT TOP
		// [1000] START FROM [1] ALL". allFields takes precedence over an explicit field set, and
		// caseSensitive is never printed.
		StringBuilder sb = new StringBuilder();
		if (phrase != null) {
			sb.append("SEARCH FOR").append(" ").append("[" + phrase + "]").append(" ");
		}
		sb.append("SELECT").append(" ").append("TOP").append(" ").append("[" + top + "]").append(" ")
				.append("START FROM").append(" ").append("[" + start + "]");

		if (allFields) {
			sb.append(" ").append("ALL");
		} else if (fields != null) {
			sb.append(" ").append(fields);
		}
		if (from != null) {
			sb.append(" ").append("FROM").append(" ").append(from);
		}
		if (in != null) {
			sb.append(" ").append("IN").append(" ").append(in);
		}
		if (filter != null) {
			sb.append(" ").append("WHERE").append(" ").append(filter);
		}
		if (orders != null) {
			sb.append(" ").append(orders);
		}
		return sb.toString();
	}
}
