/*
 * Fluent contract for building and running a search. Each configuring method returns a Searcher,
 * so settings such as fields, page size, start position, types, site, filter and sort order can be
 * chained. search() then runs the accumulated settings and returns each record as a map from field
 * name to string value. searchFor is a one-call phrase search across all text fields. Both
 * failures surface as SearchException.
 */
package com.ralbevex.assetapi.data.search;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

@Exported
public interface Searcher {

	/**
	 * Searches for a phrase in all text fields.
	 * 
	 * @return the matching records.
	 */

	public List<Map<String, String>> searchFor(String phrase) throws SearchException;

	/**
	 * Selects fields that the search engine will return.
	 * <p>
	 * Defaults to all fields.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher select(String field, String... fields);

	/**
	 * Selects all fields that the search engine will return.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher selectAll();

	/**
	 * Specifies the maximum number of records that will be returned.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher top(int top);

	/**
	 * Specifies the starting number from which to return records.
	 * <p>
	 * Defaults to first record.
	 * 
	 * @param position
	 *            the starting position
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher startAt(int position);

	/**
	 * Search some specific types.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher from(String type, String... subtypes);

	/**
	 * Restrict this Search to only result in particular Site, or Sites.
	 * <p>
	 * Defaults to all Sites.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher inSite(String site);

	/**
	 * Set the filter for searching.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher filter(Filter filter);

	/**
	 * Sort list of results from this Search.
	 * <p>
	 * Defaults to using the relevance of primary searched field.
	 * 
	 * @return the Searcher instance that the search is performed against.
	 */
	public Searcher orderBy(Orders orders);

	/**
	 * Runs the search described by the preceding chained calls. Any setting not given keeps the
	 * default stated in that method's documentation, such as all fields, the first record and all
	 * sites.
	 */
	public List<Map<String, String>> search() throws SearchException;

	/**
	 * Sets whether the search is case sensitive.
	 * 
	 * @param bool
	 *            true for a case sensitive search
	 */
	@Concealed
	public Searcher setCaseSensitive(boolean bool);
}
