/*
 * One sort key of a recommendation: an attribute of an asset type and the direction.
 */
package com.ralbevex.engage.recommendation;

/**
 * Sort key of a recommendation.
 */
public class AssetSort
{
	private final String assetType;
	private final String attributeName;
	private final SortDirection direction;

	public AssetSort(String assetType, String attributeName, SortDirection direction)
	{
		this.assetType = assetType;
		this.attributeName = attributeName;
		this.direction = direction;
	}
}
