/*
 * The sort items of one result set, in sort order; entries are read by their position.
 */
package com.zalralix.gator.assetset;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of sort items.
 */
public class SortList
{
	private List<SortItem> items = new ArrayList<SortItem>();

	public void addItem(SortItem item)
	{
		items.add(item);
	}

	public int getCount()
	{
		return items.size();
	}

	/**
	 * @param index position from 0
	 * @return the sort item at that position
	 */
	public SortItem getOrderedItem(int index)
	{
		return items.get(index);
	}
}
