/*
 * A variant of ItemList that exposes each row's whole IOffer object in an "ioffer" column instead
 * of one column per attribute. getValue returns the offer's toString for that column, and row
 * storage and setRow are inherited unchanged.
 */
package com.zalralix.cscommerce.csorder;

/**
 * This one returns the IOffer objects themselves in an "ioffer" column instead of
 * one column per offer field
 */
public class ItemObjectList
    extends ItemList {
  static final int FIXED_COL_COUNT = 5;

  public ItemObjectList(int count) {
    super(count);
  }

  /**
   * No check against columnCount is made; any index other than 0 to 4 returns null.
   */
  public String getColumnName(int i) {
    if (i == 0)
      return "rowid";
    else if (i == 1)
      return "itemid";
    else if (i == 2)
      return "storeid";
    else if (i == 3)
      return "quantity";
    else if (i == 4)
      return "ioffer";
    else
      return null;
  }

  /**
   * Unknown column names return null here, where ItemList returns "".
   */
  public Object getObject(String s) {
    if ("rowid".equals(s))
      return rowIDArray[currentRow];
    else if ("itemid".equals(s))
      return itemIDArray[currentRow];
    else if ("storeid".equals(s))
      return storeIDArray[currentRow];
    else if ("quantity".equals(s))
      return quantityArray[currentRow];
    else if ("ioffer".equals(s))
      return offerArray[currentRow];
    else
      return null;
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
    else if ("ioffer".equals(s))
      return offerArray[currentRow].toString();
    else
      return null;
  }
}
