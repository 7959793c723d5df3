package com.zalralix.basic.interfaces;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Defines an interface to be implemented by generalized query implementations.
 */
public interface IQuery extends Serializable {
	/**
	 * Duplicates this query object
	 * 
	 * @return a duplicate of this query object
	 */
	public IQuery duplicate();

	/**
	 * Builds a query string in the default form
	 * 
	 * @param whereClause
	 *            the where clause associated with the query
	 * @returns the query string
	 */
	public String getQueryString(String whereClause);

	/**
	 * Builds a query string, with the ability to provide default columns,
	 * values and distinct attribute.
	 * 
	 * @param defColumns
	 *            the default columns to add to the builder
	 * @param defValues
	 *            the default values to set on the default columns
	 * @param whereClause
	 *            the where clause associated with the query
	 * @param distinct
	 *            specifies whether or not to add the DISTINCT keyword.
	 * @return the composed query string
	 */
	public String getQueryString(String[] defColumns, String[] defValues,
			String whereClause, boolean distinct);

	/**
	 * Builds a query string, with the ability to provide default columns,
	 * values and distinct attribute.
	 * 
	 * @param whereClause
	 *            the where clause associated with the query
	 * @param defColumns
	 *            the default columns to add to the builder
	 * @param defValues
	 *            the default values to set on the default columns
	 * @param distinct
	 *            specifies whether or not to add the DISTINCT keyword.
	 * @return the composed query string
	 */
	public String getQueryString(String[] defColumns, String[] defValues,
			IQuery[] subQueries, String[] notOpts, String[] setOps,
			String whereClause, boolean distinct);

	/**
	 * Creates a count query string from the parameters
	 * 
	 * @param defColumns
	 *            the default columns to add to the builder
	 * @param whereClause
	 *            the where clause associated with the query
	 * @returns the count query string
	 */
	public String getCountQueryString(String[] defColumns, String whereClause);

	/**
	 * Creates a count query string from the parameters
	 * 
	 * @param defColumns
	 *            the default columns to add to the builder
	 * @param whereClause
	 *            the where clause associated with the query
	 * @returns the count query string
	 */
	public String getCountQueryString(String[] defColumns,
			String whereClause, IQuery[] subQueries, String[] notOpts,
			String[] setOps);

	/**
	 * Generates a in clause from the input string
	 * 
	 * @param inVal
	 *            the string to use to create the in clause from
	 * @returns the in clause generated
	 */
	public String getInQueryString(String inVal);

	/**
	 * Generates a in clause from the input string
	 * 
	 * @param columnName
	 *            the name of the column to add the in clause for.
	 * @param inVal
	 *            the string to use to create the in clause from
	 * @returns the in clause generated
	 */
	public CompositeString getInClause(CompositeString columnName, String inVal);
	
	/**
	 * Generates a exists clause from the input string
	 * 
	 * @param columnName
	 *            the name of the column to add the exists clause for.
	 * @param inVal
	 *            the string to use to create the exists clause from
	 * @returns the exists clause generated
	 */
	public CompositeString getExistsClause(CompositeString columnName, String inVal);

	/**
	 * Gets the maximum count of variables that this query will manage thru any
	 * particular method.
	 * 
	 * @return the maximum count of variables that this query will manage thru
	 *         any particular method
	 */
	public int getMaxIDCount();

	/**
	 * Returns the names of all columns configured for this table.
	 * 
	 * @returns the names of all columns configured for this table
	 */
	public Enumeration getColumnNames();

	/**
	 * Returns the number of columns configured for this table.
	 * 
	 * @returns the number of columns configured for this table
	 */
	public int getColumnCount();
}
