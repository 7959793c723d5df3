/*
 * Accumulates a Query through chained calls that each change the same query and return this, then
 * hands it to a new AssetAPIAdapter on every search. State persists between searches, so a phrase,
 * filter or paging set for one search applies to later ones unless overwritten.
 */
package com.ralbevex.assetapi.data.search.impl;

import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.Orders;
import com.ralbevex.assetapi.data.search.Query;
import com.ralbevex.assetapi.data.search.SearchException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Searcher implements
		com.ralbevex.assetapi.data.search.Searcher {
	private static final String DELIMITER_SELECT = ",";
	private final Query query = new Query();

	/**
	 * Returns a copy, so callers cannot change the searcher's own query through it.
	 */
	public Query getQuery() {
		return new Query(query);
	}

	@Override
	public final Searcher select(final String fields, final String... moreFields) {

		// Accepts comma-separated lists in any argument, so select("id, name", "date") selects id,
		// name and date, added to any fields chosen earlier.
		final Collection<String> parsedFields = SearchUtilities.parse(
				DELIMITER_SELECT, fields, moreFields);

		final Collection<String> currentFields = query.getFields();
		if (currentFields != null) {
			currentFields.addAll(parsedFields);
		} else {
			query.setFields(parsedFields);
		}

		query.setAllFields(false);

		return this;
	}

	@Override
	public final Searcher selectAll() {
		query.setFields(Collections.<String> emptyList());
		query.setAllFields(true);
		return this;
	}

	@Override
	public final Searcher top(final int pageSize) {
		query.setTop(new BigInteger(String.valueOf(pageSize)));
		return this;
	}

	@Override
	public final Searcher startAt(final int index) {
		query.setStart(new BigInteger(String.valueOf(index)));
		return this;
	}

	@Override
	public final Searcher setCaseSensitive(final boolean caseSensitive) {
		query.setCaseSensitive(new Boolean(String.valueOf(caseSensitive)));
		return this;
	}

	@Override
	public final Searcher from(final String type, final String... subtypes) {
		// Repeated calls for one type merge subtypes without duplicates, and types keep the order
		// of their first call; a call with no subtypes still registers the type with an empty set.
		Map<String, Collection<String>> from = query.getFrom();
		if (from == null) {
			query.setFrom(new LinkedHashMap<String, Collection<String>>());
			from = query.getFrom();
		}
		Collection<String> subtypeCollection = from.get(type);
		if (subtypeCollection == null) {
			subtypeCollection = new LinkedHashSet<String>();
		}
		subtypeCollection.addAll(Arrays.asList(subtypes));
		from.put(type, subtypeCollection);

		return this;
	}

	@Override
	public final Searcher inSite(final String site) {
		query.setIn(site);
		return this;
	}

	@Override
	public final Searcher filter(final Filter filter) {
		query.setFilter(filter);
		return this;
	}

	@Override
	public final Searcher orderBy(final Orders orders) {
		query.setOrders(orders);
		return this;
	}

	public final List<Map<String, String>> search() throws SearchException {
		return executeSearch();
	}

	/**
	 * Package-private and not final, so a subclass in this package can supply another adapter.
	 */
	AssetAPIAdapter newAdapter() {
		return new AssetAPIAdapter();
	}

	private List<Map<String, String>> executeSearch() throws SearchException {
		final AssetAPIAdapter adapter = newAdapter();
		return adapter.search(query);
	}

	public final List<Map<String, String>> searchFor(final String phrase)
			throws SearchException {
		// The phrase stays in the query for any later search call.
		query.setPhrase(phrase);

		return search();
	}

}
