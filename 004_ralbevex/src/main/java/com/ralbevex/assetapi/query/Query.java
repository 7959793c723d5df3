package com.ralbevex.assetapi.query;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Use this to define an asset query.
 *
 */
@Exported
public interface Query  {
	/**
	 * Get asset type to search in.
	 *
	 * @return asset type
	 */
	String getAssetType();

	/**
	 * Get subtype to limit the search in.
	 *
	 * @return the subtype
	 */
	String getSubtype();

	/**
	 * Get query search conditions
	 *
	 * @return search conditions
	 */
	Condition getCondition();

	/**
	 * Get names of attributes to return in search results.
	 *
	 * @return attribute names
	 */
	List<String> getAttributeNames();

	/**
	 * Get sort order
	 *
	 * @return sort order
	 */
	List<SortOrder> getSortOrder();

	/**
	 * Get query properties
	 *
	 * @return query properties
	 */
	QueryProperties getProperties();
}
