/*
 * A recommendation list of the assets a list asset holds under a named association.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

/**
 * List held by a list asset.
 */
public class StaticList extends RecommendationList
{
	private final AssetId listAssetId;
	private final String associationName;

	public StaticList(AssetId listAssetId, String associationName)
	{
		this.listAssetId = listAssetId;
		this.associationName = associationName;
	}
}
