/*
 * Bundles one page of a result list with its start index, the count for this page and the total
 * across all hits.
 */
package com.ralbevex.assetapi.query;

import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class QueryResultWrapper<L extends List> {

	private L list;
	private int start;
	private int count;
	private int total;

	/**
	 * Stores the list reference and the numbers as given, with no check, so count need not match
	 * list.size(); getList returns that same reference.
	 */
	public QueryResultWrapper(L list, int start, int count, int total) {
		this.list = list;
		this.start = start;
		this.count = count;
		this.total = total;
	}

	/**
	 * Returns total number of the hits regardless of whether they are returned from this particular search or not.
	 *
	 * @return total number of hits
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * Returns the index number of the first hit of this page.
	 *
	 * @return the start
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Returns count
	 *
	 * @return count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the list
	 */
	public L getList() {
		return list;
	}

}
