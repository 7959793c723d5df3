/*
 * Presents cart lines as an IList backed by parallel arrays, one row per line. There are four
 * fixed columns (rowid, itemid, storeid, quantity) followed by one column per offer attribute
 * name. setRow fills index 0 to count-1 and grows the set of offer columns. getValue and getObject
 * read the row at BaseList's currentRow, and columnCount always tracks 4 plus the number of offer
 * columns.
 */
package com.zalralix.cscommerce.csorder;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;

/**
 * This kind of IList exists to return a listing of the current shopping cart
 * content
 */
public class ItemList
    extends BaseList {
  // there is a fixed number of columns - rowID, itemID, store, quantity
  static final int FIXED_COL_COUNT = 4;
  String[] rowIDArray, itemIDArray, storeIDArray, quantityArray;
  com.zalralix.commerceengine.IOffer[] offerArray;
  java.util.Vector offerColumns;
  int columnCount;

  /**
   * A count of zero or less leaves the arrays null, so setRow and the getters cannot be used on
   * such a list.
   */
  public ItemList(int count) {
    super(count);
    if (count > 0) {
      rowIDArray = new String[count];
      itemIDArray = new String[count];
      storeIDArray = new String[count];
      quantityArray = new String[count];
      offerArray = new com.zalralix.commerceengine.IOffer[count];
    }
    columnCount = FIXED_COL_COUNT;
  }

  /**
   * Each row of fieldList's first column names one offer attribute to expose; two rows such as
   * Color and Size give 6 columns.
   */
  public ItemList(int count, IList fieldList) {
    this(count);
    if (fieldList == null)
      return;
    int howMany = fieldList.numRows();
    if (fieldList.numColumns()<1 || howMany<1)
      return;

    offerColumns = new java.util.Vector(howMany);
    String name = fieldList.getColumnName(0);
    for (int i=1; fieldList.moveTo(i); i++) {
      try {
        // A row without a value in that column is skipped and not counted.
        String paramName = fieldList.getValue(name);
        offerColumns.addElement(paramName);
        columnCount++;
      } catch(NoSuchFieldException x) {}
    }
  }

  public void setRow(int index,
      String rowID, String itemID, String storeID,
      String quantity, com.zalralix.commerceengine.IOffer offer) {
    rowIDArray[index] = rowID;
    itemIDArray[index] = itemID;
    storeIDArray[index] = storeID;
    quantityArray[index] = quantity;
    // Stores offer.clone() rather than the caller's object; offer must be non-null.
    offerArray[index] = (com.zalralix.commerceengine.IOffer)offer.clone();
    if (!(offerColumns instanceof java.util.Vector))
      offerColumns = new java.util.Vector(offerArray[index].count());
    java.util.Enumeration e = offerArray[index].names();
    com.zalralix.commerceengine.Util.addToVector(e, offerColumns);
    // The count is recomputed after each row, so with 3 collected names numColumns reports 7.
    columnCount = FIXED_COL_COUNT + offerColumns.size();
  }

  protected void setRowCount(int newCount) {
    // Only shrinking is allowed, because the arrays have a fixed size; a larger or negative count
    // is ignored.
    if ((newCount>=0) && (newCount<count))
      count = newCount;
  }

  /**
   * Copies every row and clones each offer again, then resets the cursor so the copy starts before
   * its first row.
   */
  public IList clone(String newName) {
    ItemList il = new ItemList(count);
    for (int i=0; i<count; i++) {
      il.rowIDArray[i] = rowIDArray[i];
      il.itemIDArray[i] = itemIDArray[i];
      il.storeIDArray[i] = storeIDArray[i];
      il.quantityArray[i] = quantityArray[i];
      il.offerArray[i] = offerArray[i] == null ? null
          : (com.zalralix.commerceengine.IOffer)offerArray[i].clone();
    }
    il.offerColumns = offerColumns == null ? null : (java.util.Vector)offerColumns.clone();
    il.columnCount = columnCount;

    il.name = newName;
    il.currentRow = 0;
    il.atEndFlag = false;
    return il;
  }

  public void flush() {
    super.flush();
    rowIDArray = null;
    itemIDArray = null;
    storeIDArray = null;
    quantityArray = null;
    offerArray = null;
    offerColumns = null;
    columnCount = 0;
  }

  /**
   * Indexes 4 and above map to offerColumns after subtracting 4, so index 5 names offerColumns
   * element 1.
   */
  public String getColumnName(int i) {
    if ( (i<0) || (i>=columnCount))
      return null;
    if (i == 0)
      return "rowid";
    else if (i == 1)
      return "itemid";
    else if (i == 2)
      return "storeid";
    else if (i == 3)
      return "quantity";
    else
      return (String)offerColumns.elementAt(i-FIXED_COL_COUNT);
  }

  public Object getObject(String s) {
    if ("rowid".equals(s))
      return rowIDArray[currentRow];
    else if ("itemid".equals(s))
      return itemIDArray[currentRow];
    else if ("storeid".equals(s))
      return storeIDArray[currentRow];
    else if ("quantity".equals(s))
      return quantityArray[currentRow];
    else if (offerArray[currentRow] == null)
      return "";
    else {
      Object rval = offerArray[currentRow].get(s);
      return rval==null? "": rval;
    }
  }

  public String getValue(String s) {
    if ("rowid".equals(s))
      return rowIDArray[currentRow];
    else if ("itemid".equals(s))
      return itemIDArray[currentRow];
    else if ("storeid".equals(s))
      return storeIDArray[currentRow];
    else if ("quantity".equals(s))
      return quantityArray[currentRow];
    else if (offerArray[currentRow] == null)
      return "";
    else {
      String rval = offerArray[currentRow].get(s);
      return rval==null? "": rval;
    }
  }

  public int numColumns() {
    return columnCount;
  }
}
