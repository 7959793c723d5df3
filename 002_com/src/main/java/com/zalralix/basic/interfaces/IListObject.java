package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.IList;

/**
 * An interface to a List data object. This particular implementation allows
 * the construction of its list from rows of data.
 */
public interface IListObject {

	/**
	 * Sets up the columns of this list and allows the first row to be added as
	 * set-up.
	 */
	public void setColumns(String strColumns);

	/**
	 * Returns the IList object associated with this instance.
	 */
	public IList getList();

	/**
	 * Returns the number of columns in this list
	 */
	public int getColumnCount();

	/**
	 * Returns the name of the column based on the column index.
	 */
	public String getColumnName(int nIndex);

	/**
	 * Creates a new row as the last row of the list.
	 */
	public void startNewRow();

	/**
	 * Add a row in which nothing will be set.
	 */
	public void addEmptyRow();

	/**
	 * Set a col value by the index of the column
	 */
	public void setColumnValue(int nCol, String colValue);

	/**
	 * Set a col value by the name of the col
	 */
	public void setColumnValue(String colName, String colValue);

	/**
	 * Delete the last row in the list.
	 */
	public void deleteLastRow();

}
