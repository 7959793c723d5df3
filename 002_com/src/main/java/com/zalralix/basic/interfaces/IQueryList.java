package com.zalralix.basic.interfaces;

/**
 * Wraps an IList interface and can provide additional IList manipulation.
 */
public interface IQueryList {
	/**
	 * Gets a list of the stored results as an IListBasic (a superset of IList)
	 * 
	 * @returns a list of the stored results as an IListBasic
	 */
	public IListBasic getResults() throws AssetException;
	
	/**
	 * Gets a list of the stored results as an IListBasic (a superset of IList)
	 * passing the Lists arguments
	 * 
	 * @returns a list of the stored results as an IListBasic
	 */
	public IListBasic getResults(String include[], String exclude[]) throws AssetException;

	/**
	 * Gets a count of the results in this list
	 * 
	 * @returns a count of the results in this list
	 */
	public int getResultCount() throws AssetException;

	/**
	 * Returns the undelying query associated with this list, if it exists (it
	 * may not if this list was created from an existing assetlist)
	 * 
	 * @returns the undelying query associated with this list, if it exists (it
	 *          may not if this list was created from an existing assetlist)
	 */
	public IQuery getQuery();

	/**
	 * Returns a copy of the cachekeys from this list
	 * 
	 * @returns a copy of the cachekeys from this list
	 */
	public ICacheKeys getCacheKeys();

	/**
	 * Returns the url table associated with this list, if it exists (it may not
	 * if this list was created from an existing assetlist)
	 * 
	 * @returns the url table associated with this list, if it exists (it may
	 *          not if this list was created from an existing assetlist)
	 */
	public String getUrlTable();

	/**
	 * Returns the order criteria associated with this list, if it exists (it
	 * may not if this list was created from an existing assetlist)
	 * 
	 * @returns the order criteria associated with this list, if it exists (it
	 *          may not if this list was created from an existing assetlist)
	 */
	public String getOrderCriteria();

	/**
	 * Allows the merging of this list with an existing list.
	 * 
	 * @param inList
	 *            the list to merge with
	 * @return the merged list
	 * @throws AssetException
	 */
	public IQueryList merge(IQueryList inList) throws AssetException;

	/**
	 * Allows the merging of this list with an existing list.
	 * 
	 * @param inList
	 *            the list to merge with
	 * @param outTable
	 *            the url table to store the data in
	 * @return the merged list
	 * @throws AssetException
	 */
	public IQueryList mergeMax(IQueryList inList, String outTable)
			throws AssetException;
}
