/*
 * Stores a fixed-size table of asset rows, each with type, id, confidence and rating, plus a
 * chosen number of extra named string columns holding the values the rows were sorted by. Callers
 * build it with the row and column counts, name the extra columns with setColumnInfo, and fill
 * each row with setRowInfo and setRowColumn. They then read it through the IList methods, where
 * the four fixed columns always come first and the extra columns follow in index order. Reads use
 * the inherited cursor, currentRow, and the inherited count.
 */
package com.zalralix.gator.assetset;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;

/**
 * Extends the <code>BaseList</code> class.
 * Serves as a list of asset types with their ids
 * that allows the extension of additional columns to contain value by which
 * the list was sorted.
 * @see BaseList
 *
 * @product cscommerce
 */
public class AssetSortList extends BaseList
{
	/**
	 * The number of additional columns containing the sort values.
	 */
	private int columnCount;
	/**
	 * The names of the additional columns containing the sort values.
	 */
	private String[] columnNames;
	/**
	 * The values for each column for each row.
	 */
	private String[][] values;
	/**
	 * The list of ids.
	 */
	private String[] assetIDs;
	/**
	 * The list of types corresponding to the list of ids.
	 */
	private String[] assetTypes;
	/**
	 * The confidence values corresponding to the list of ids.
	 */
	private double[] confidences;
	/**
	 * The ratings corresponding to the list of ids.
	 */
	private int[] ratings;

	/**
	 * The Class Constructor.
	 * <b>Description:</b>
	 *  Creates an empty <code>AssetSortList</code>with room for the
	 * indicated number of columns.
	 * @param rowCount the number of rows.
	 * @param sortColumnCount the number of sort value columns.
	 */
	public AssetSortList(int rowCount, int sortColumnCount)
	{
		// The superclass gets the row count, and every per-row array below is sized to the same
		// count.
		super(rowCount);
		// columnCount must match the length of columnNames and the second dimension of values,
		// since clone, getColumnName and the name lookups all loop up to it.
		columnCount = sortColumnCount;
		columnNames = new String[sortColumnCount];
		assetIDs = new String[rowCount];
		assetTypes = new String[rowCount];
		confidences = new double[rowCount];
		values = new String[rowCount][sortColumnCount];
		ratings = new int[rowCount];
	}


	/**
	 * Sets the column information for column number <code>columnIndex</code>
	 * to be named <code>columnName</code>.
	 * @param columnIndex the column number to nominate.
	 * @param columnName the name of the column to nominate.
	 */
	public void setColumnInfo(int columnIndex, String columnName)
	{
		// Lookups check the four fixed names first and then scan in index order. An extra column
		// named like a fixed column, or like an earlier extra column, can never be read by name.
		columnNames[columnIndex] = columnName;
	}

	/**
	 * Sets the information about the row number <code>rowIndex</code> to
	 * include the given asset type, asset id, and confidence. uses
	 * a default rating
	 * @param rowIndex which row to which to associate the information.
	 * @param assetTypeName the asset type.
	 * @param assetID the asset id.
	 * @param confidence the confidence value from operational algorithms.
	 */
	public void setRowInfo(int rowIndex,
		String assetTypeName, String assetID, double confidence)
	{
		// The default rating of 100 matches what AssetTypeItem.getRating reports for an unrated
		// asset.
		setRowInfo(rowIndex, assetTypeName, assetID, confidence, 100);
	}

	/**
	 * Sets the information about the row number <code>rowIndex</code> to
	 * include the given asset type, asset id, rating and confidence
	 * @param rowIndex which row to which to associate the information.
	 * @param assetTypeName the asset type.
	 * @param assetID the asset id.
	 * @param confidence the confidence from operational algorithms.
	 * @param rating the rating from operational algorithms.
	 */
	public void setRowInfo(int rowIndex,
		String assetTypeName, String assetID, double confidence, int rating)
	{
		// Sort-column values are not touched here; they stay null until setRowColumn sets them.
		assetIDs[rowIndex] = assetID;
		assetTypes[rowIndex] = assetTypeName;
		confidences[rowIndex] = confidence;
		ratings[rowIndex] = rating;
	}

	/**
	 * Sets the value of the sort column <code>columnIndex</code> for the
	 * row <code>rowIndex</code> to be the string <code>value</code>.
	 * @param rowIndex which row to which to associate the sort value.
	 * @param columnIndex which sort column is being set (and must be less
	 *        than the number of sort columns specified in the constructor).
	 * @param value the sort string for the indicated sort column.
	 */
	public void setRowColumn(int rowIndex, int columnIndex, String value)
	{
		values[rowIndex][columnIndex] = value;
	}

	/**
	 * Creates a new asset sort list with the same values and information
	 * as this one.
	 * The new list has the given name.
	 * @param newName the name for the new list.
	 * @return the clone.
	 */
	public IList clone(String newName)
	{
		// The clone is sized from the inherited count and this list's column count, so its rows
		// and columns match this list.
		AssetSortList pl = new AssetSortList(count, columnCount);

		pl.rename(newName);
		int i;
		for (i = 0 ; i < columnCount ; i++) {
			pl.setColumnInfo(i, columnNames[i]);
		} // end of for ()
		for (int j = 0 ; j < count ; j++) {
			// Uses the five-argument form so each row keeps its rating instead of being reset to
			// 100.
			pl.setRowInfo(j, assetTypes[j], assetIDs[j], confidences[j], ratings[j]);
			for (i = 0 ; i < columnCount ; i++) {
				// The values are strings, so copying the references gives the clone the same
				// contents.
				pl.setRowColumn(j, i, values[j][i]);
			}
		} // end of for ()

		return(pl);
	}

	/**
	 * Clears the list and all its data and makes the list almost useless.
	 */
	public void flush()
	{
		// Afterwards every array is null and columnCount is 0, so a later read of a fixed column
		// through getObject or getValue reaches a null array.
		super.flush();
		columnCount = 0;
		columnNames = null;
		values = null;
		assetIDs = null;
		assetTypes = null;
		confidences = null;
		ratings = null;
	}

	/**
	 * Returns the name of the field <code>i</code> (where the first field
	 * number is 0) in the specified list.
	 * @param i which field to name.
	 * @return the name of the field.
	 */
	public String getColumnName(int i)
	{
		// Indexes 0 to 3 are the fixed columns, and index 4 and up maps to columnNames[i-4]. With
		// two sort columns, i = 5 gives columnNames[1] and i = 6 returns null.
		if (i == 0) {
			return("assettype");
		} else if (i == 1) {
			return("assetid");
		} else if (i == 2) {
			return("confidence");
		} else if (i == 3) {
			return("rating");
		} else if (i-4 < columnCount) {
			return columnNames[i-4];
		} // end of else
		return(null);
	}

	/**
	 * Returns the object for the named field in the current row.
	 * Confidence is returned as a Double and rating as an Integer;
	 * all other fields are returned as strings.
	 * @param columnName the name of the field.
	 * @return the data item.
	 * @exception NoSuchFieldException If the column does not exist.
	 */
	public Object getObject(String columnName) throws NoSuchFieldException
	{
		// The compareTo tests make each match exact and case-sensitive. Only confidence and rating
		// are boxed; every other column comes back as its stored String.
		if (columnName.compareTo("assettype") == 0) {
			return(assetTypes[currentRow]);
		} else if (columnName.compareTo("assetid") == 0) {
			return(assetIDs[currentRow]);
		} else if (columnName.compareTo("confidence") == 0) {
			return(new Double(confidences[currentRow]));
		} else if (columnName.compareTo("rating") == 0) {
			return(new Integer(ratings[currentRow]));
		} else {
			// Sort columns are searched in index order, so the first column with a matching name
			// wins.
			for (int i = 0; i < columnCount; i++)
				if (columnName.compareTo(columnNames[i]) == 0)
					return values[currentRow][i];
			throw new NoSuchFieldException("Illegal field");
		} // end of else
	}

	/**
	 * Returns the specific data item for the indicated column for the
	 * current row.
	 * @param columnName the column name.
	 * @return the data item.
	 * @exception NoSuchFieldException If the column does not exist.
	 */
	public String getValue(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo("assettype") == 0) {
			return(assetTypes[currentRow]);
		} else if (columnName.compareTo("assetid") == 0) {
			return(assetIDs[currentRow]);
		} else if (columnName.compareTo("confidence") == 0) {
			// Unlike getObject, numbers are turned into text here: confidence 0.5 gives "0.5" and
			// rating 100 gives "100".
			return(Double.toString(confidences[currentRow]));
		} else if (columnName.compareTo("rating") == 0) {
			return(Integer.toString(ratings[currentRow]));
		} else {
			for (int i = 0; i < columnCount; i++)
				if (columnName.compareTo(columnNames[i]) == 0)
					return values[currentRow][i];
			throw new NoSuchFieldException("Illegal field: '"+columnName+"'.  "
				+"Legal values are 'assettype', 'assetid', 'confidence', and 'rating'.");
		}
	}

	/**
	 * Returns the number of columns in the list.
	 * @return the number of columns.
	 */
	public int numColumns()
	{
		// Four fixed columns plus the sort columns, the same layout getColumnName indexes.
		return(4+columnCount);
	}
}
