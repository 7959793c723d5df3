/*
 * The sort-on values of one result set, one row per asset: the asset id, the value as an object
 * and the value as an ordinal number. A cursor starts on the first row; the getCurrent methods
 * read the row under it and nextObject moves it on.
 */
package com.zalralix.gator.assetset;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort values with a cursor.
 */
public class ValueSortListBase
{
	private List<Long> assetIDs = new ArrayList<Long>();
	private List<Object> values = new ArrayList<Object>();
	private List<Double> ordinals = new ArrayList<Double>();
	private int current = 0;

	public void addValue(long assetID, Object value, double ordinal)
	{
		assetIDs.add(assetID);
		values.add(value);
		ordinals.add(ordinal);
	}

	public int getCount()
	{
		return values.size();
	}

	public Object getCurrentObject()
	{
		return values.get(current);
	}

	public String getCurrentString()
	{
		Object value = values.get(current);
		return value == null ? null : value.toString();
	}

	public double getCurrentOrdinal()
	{
		return ordinals.get(current);
	}

	public String getCurrentOrdinalString()
	{
		return Double.toString(ordinals.get(current));
	}

	public long getCurrentAssetID()
	{
		return assetIDs.get(current);
	}

	public String getCurrentAssetIDString()
	{
		return Long.toString(assetIDs.get(current));
	}

	public void nextObject()
	{
		current++;
	}
}
