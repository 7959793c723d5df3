package com.ralbevex.assetapi.query;

import java.util.Iterator;

import oracle.javatools.annotations.Exported;

/**
 * A list of rows that represent a query result.
 *
 */
@Exported
public interface AssetSearchResult extends Iterator<AssetResultRow>  {
	/**
	 * Returns total number of the hits regardless of whether they are returned from this particular search or not.
	 *
	 * @return total number of hits
	 */
	int getTotal();

	/**
	 * Returns number of the hits returned in this particular search.
	 *
	 * @return number of hits returned
	 */
	int getCount();
}
