/*
 * Holds one entry of a sort list: an asset id and the value the asset is sorted by.
 */
package com.zalralix.gator.assetset;

/**
 * One asset id with its sort value.
 */
public class SortItem
{
	private String assetID;
	private String value;

	public SortItem(String assetID, String value)
	{
		this.assetID = assetID;
		this.value = value;
	}

	public String getAssetID()
	{
		return assetID;
	}

	public String getValue()
	{
		return value;
	}
}
