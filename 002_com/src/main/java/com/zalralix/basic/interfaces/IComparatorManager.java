package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.IList;

/**
 * Used to hold the IComparators created in the factory.
 * 
 * @see ComparatorFactory
 */
public interface IComparatorManager {
	/**
	 * Loads a comparator.
	 * 
	 * @param name
	 *            the name of the comparator to locate
	 * @return {@link IComparator}
	 * @throws AssetException
	 *             if there are any problems
	 */
	IComparator findComparator(String name) throws AssetException;

	/**
	 * Gets the list of all loadable comparators
	 * 
	 * @param groupName
	 *            the name of the group to list for
	 * @return a list of available comparators
	 * @throws AssetException
	 *             if there are any problems loading the list
	 */
	IList listComparators(String groupName) throws AssetException;
}
