package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Report management tool.
 * 
 */
public interface IReportManager {
	/**
	 * Install the reports module.
	 * 
	 * @throws AssetException
	 */
	public void install() throws AssetException;

	/**
	 * Deinstall the report module.
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException;

	/**
	 * Delete a report by name.
	 * 
	 * @param name
	 *            the name of the report description to delete
	 * @throws AssetException
	 *             if it all goes squirrely
	 */
	public void deleteReport(String name) throws AssetException;

	/**
	 * Create a report on some part of commerce data.
	 * 
	 * @param category
	 *            the category of report
	 * @param description
	 *            the description of the report
	 * @throws AssetException
	 *             if it all goes squirrely
	 * @return the name of the report
	 */
	public String createReport(String reportName, String category,
			String description, String sql) throws AssetException;

	/**
	 * Retrieve the distinct categorys out of report table as a resultlist.
	 * 
	 * @return resultlist of category values.
	 * @throws AssetException
	 */
	public IList getCategories() throws AssetException;

	/**
	 * Retrieve the reports in the given category.
	 * 
	 * @param category
	 *            the category of report
	 * @return resultlist of the reports in the category.
	 * @throws AssetException
	 */
	public IList getReports(String category) throws AssetException;
}
