/*
 * Presents cart items as a list of six fixed columns (rowid, assettype, assetid, storeid,
 * quantity, price) held in parallel arrays, followed by one column per offer field name. Offer
 * field names come either from a fields list given to the constructor or from each IOffer passed
 * to setRow, and numColumns and getColumnName expose them after the fixed six. getValue and
 * getObject read the row at currentRow, fall back to that row's offer for any other name, and give
 * "" when nothing is found.
 */
package com.zalralix.cscommerce.txcart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.Util;

import java.util.Enumeration;
import java.util.Vector;

public class ItemList extends BaseList
{
/** CONSTANTS */
private final int FIXED_COL_COUNT = 6;
/** INSTANCE VARS */
private String[]    rowIDArray;
private String[]    assetTypeArray;
private String[]    assetIDArray;
private String[]    storeIDArray;
private String[]    quantityArray;
private String[]    totalPriceArray;
private IOffer[]     offerArray;
private Vector      offerColumns;
private int         columnCount;

public ItemList(int currentCount)
    {
    super(currentCount);
    // With a count of 0 or less the arrays stay null, so no rows can be set or read.
    if (currentCount > 0)
        {
        rowIDArray = new String[currentCount];
        assetTypeArray = new String[currentCount];
        assetIDArray = new String[currentCount];
        storeIDArray = new String[currentCount];
        quantityArray = new String[currentCount];
        totalPriceArray = new String[currentCount];
        offerArray = new IOffer[currentCount];
        }
    columnCount = FIXED_COL_COUNT;
    }

public ItemList(int currentCount, IList fields)
    {
    this(currentCount);
    if (fields == null) return;
    // Each row of fields supplies one offer column name, read from the fields list's first column.
    int colCount = fields.numRows();
    if ((fields.numColumns() < 1) || (colCount < 1)) return;
    offerColumns = new Vector(colCount);
    String columnName = fields.getColumnName(0);
    // Rows are visited from 1 until moveTo fails; a row whose lookup throws NoSuchFieldException
    // adds no column.
    for (int i = 1; fields.moveTo(i); i++)
        {
        try
            {
			String paramName = fields.getValue(columnName);
			offerColumns.addElement(paramName);
            columnCount++;
            }
        catch (NoSuchFieldException e){}
        }
    }

public void setRow(int num, String rowID, String itemID, String itemType, String storeID, String number, String suggest, IOffer offer)
    {
    rowIDArray[num] = rowID;
    assetTypeArray[num] = itemType;
    assetIDArray[num] = itemID;
    storeIDArray[num] = storeID;
    quantityArray[num] = number;
    totalPriceArray[num] = suggest;
    // The offer is cloned so later changes to the caller's object do not reach the list; a null
    // offer throws here.
    offerArray[num] = (IOffer)offer.clone();
	// Creates the column vector when no fields list did; instanceof is false for null.
	if (!(offerColumns instanceof Vector)) offerColumns = new Vector(offerArray[num].count());
    Enumeration e = offerArray[num].names();
    Util.addToVector(e, offerColumns);
    // The count is rebuilt from the vector size, e.g. 6 plus 2 offer names gives 8 columns.
    columnCount = FIXED_COL_COUNT + offerColumns.size();
    }

protected void setRowCount(int value)
	{
	// Can only shrink the list: with count 5, a value of 3 sets 3 rows, while 5, 7 or -1 are
	// ignored. The arrays keep their length.
	if ((value < 0) || (value >= count)) return;
	count = value;
	}

public IList clone(String listName)
    {
    // Arrays are copied directly instead of through setRow, so rows with null offers survive, and
    // the offer column list is copied separately.
    ItemList l = new ItemList(count);
    for (int i = 0; i < count; i++)
        {
		l.rowIDArray[i] = rowIDArray[i];
		l.assetTypeArray[i] = assetTypeArray[i];
		l.assetIDArray[i] = assetIDArray[i];
		l.storeIDArray[i] = storeIDArray[i];
		l.quantityArray[i] = quantityArray[i];
		l.totalPriceArray[i] = totalPriceArray[i];
		l.offerArray[i] = (offerArray[i] == null) ? null : (IOffer)offerArray[i].clone();
        }
    l.offerColumns = (offerColumns == null) ? null : (Vector)offerColumns.clone();
	l.columnCount = columnCount;
    // Name and cursor are set directly, leaving the copy positioned at its first row and not at
    // the end.
    l.name = listName;
    l.currentRow = 0;
    l.atEndFlag = false;
    return l;
    }

public void flush()
    {
    super.flush();
    rowIDArray = null;
    assetTypeArray = null;
    assetIDArray = null;
    storeIDArray = null;
    quantityArray = null;
    totalPriceArray = null;
    offerArray = null;
    offerColumns = null;
    columnCount = 0;
    }

public String getColumnName(int index)
    {
    if ((index < 0) || (index >= columnCount)) return null;
	if (index == 0) return "rowid";
	if (index == 1) return "assettype";
	if (index == 2) return "assetid";
	if (index == 3) return "storeid";
	if (index == 4) return "quantity";
	if (index == 5) return "price";
    // Index 6 maps to the first offer column, 7 to the second, and so on.
    return (String)offerColumns.elementAt(index - FIXED_COL_COUNT);
    }

public Object getObject(String name)
    {
    if ("rowid".equals(name)) return rowIDArray[currentRow];
    if ("assettype".equals(name)) return assetTypeArray[currentRow];
    if ("assetid".equals(name)) return assetIDArray[currentRow];
    if ("storeid".equals(name)) return storeIDArray[currentRow];
    if ("quantity".equals(name)) return quantityArray[currentRow];
    if ("price".equals(name)) return totalPriceArray[currentRow];
    // With no offer in this row, every non-fixed name, even an unknown one, gives "".
    if (offerArray[currentRow] == null) return "";
    Object val = offerArray[currentRow].get(name);
    return (val == null) ? "" : val;
    }

public String getValue(String name)
    {
    if ("rowid".equals(name)) return rowIDArray[currentRow];
    if ("assettype".equals(name)) return assetTypeArray[currentRow];
    if ("assetid".equals(name)) return assetIDArray[currentRow];
    if ("storeid".equals(name)) return storeIDArray[currentRow];
    if ("quantity".equals(name)) return quantityArray[currentRow];
    if ("price".equals(name)) return totalPriceArray[currentRow];
    if (offerArray[currentRow] == null) return "";
    String val = offerArray[currentRow].get(name);
    return (val == null) ? "" : val;
    }
public int numColumns()
    {
    return columnCount;
    }
}
