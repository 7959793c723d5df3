/*
 * A list a recommendation rule draws its assets from, with the ratings that override the
 * assets' own ratings in it.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

import java.util.HashMap;
import java.util.Map;

/**
 * List of a recommendation rule.
 */
public abstract class RecommendationList
{
	private final Map<AssetId, Integer> ratingOverrides = new HashMap<AssetId, Integer>();

	public Map<AssetId, Integer> getRatingOverrides()
	{
		return ratingOverrides;
	}
}
