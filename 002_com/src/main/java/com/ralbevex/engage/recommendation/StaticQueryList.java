/*
 * A recommendation list of the assets a query returns, kept in a list asset under a named
 * association.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

/**
 * List given by a query and held by a list asset.
 */
public class StaticQueryList extends RecommendationList
{
	private final String query;
	private final AssetId listAssetId;
	private final String associationName;

	public StaticQueryList(String query, AssetId listAssetId, String associationName)
	{
		this.query = query;
		this.listAssetId = listAssetId;
		this.associationName = associationName;
	}
}
