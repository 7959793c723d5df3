package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.common.AssetAccessException;

import oracle.javatools.annotations.Exported;

/**
 * Use this to execute asset queries and loop through the results.
 *
 */
@Exported
public interface AssetSearcher {

    /**
     * Find all assets that satisfy the criteria defined in the {@link Query} object.
     * @param query asset query
     * @return asset search results
     * @throws AssetAccessException if there's an error in configuring, executing or reading query results
     */
    AssetSearchResult search(Query query) throws AssetAccessException;

}
