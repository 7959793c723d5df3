/*
 * Adds a fifth column to DiscountList, with default names assetid, assettype, bucket, description
 * and value, so each row can tie a discount to an asset. As in DiscountList, every override deals
 * with its own column first and delegates the other four, and numColumns reports 5.
 */
package com.zalralix.cscommerce.txcart;

import COM.AldeNo.Interfaces.IList;

public class ItemDiscountList extends DiscountList
{
protected String column5Name;
protected String[] column5Array;

public ItemDiscountList(int currentCount)
    {
    this(currentCount, "assetid", "assettype", "bucket", "description", "value");
    }
public ItemDiscountList(int currentCount, String name1, String name2, String name3, String name4, String name5)
    {
    super(currentCount, name1, name2, name3, name4);
    column5Name = name5;
	// For a count below 1 this array stays null, while column4Array is created with that count.
	column5Array = (currentCount < 1) ? null : new String[currentCount];
    }
public void setRow(int num, String string1, String string2, String string3, String string4, String string5)
    {
    // The first four values go through DiscountList.setRow; the inherited four-argument setRow is
    // still callable and leaves this column unchanged.
    super.setRow(num, string1, string2, string3, string4);
    column5Array[num] = string5;
    }
public IList clone(String listName)
    {
    // Builds a new list with the same count and all five column names, copying each row in order.
    ItemDiscountList l = new ItemDiscountList(count, column1Name, column2Name, column3Name, column4Name, column5Name);
    for (int i = 0; i < count; i++)
        l.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i], column5Array[i]);
    l.rename(listName);
    return l;
    }
public void flush()
    {
    column5Array = null;
    column5Name = null;
    super.flush();
    }
public String getColumnName(int index)
    {
    // Index 4 is the fifth column; 0 to 3 are answered by DiscountList.
    if ((index > 4) || (index < 0)) return null;
    if (index == 4) return column5Name;
    return super.getColumnName(index);
    }
public Object getObject(String name) throws NoSuchFieldException
    {
    // Checked before the parent's names, so a fifth-column name equal to an earlier one shadows
    // it.
    if (name.equals(column5Name)) return column5Array[currentRow];
    return super.getObject(name);
    }
public String getValue(String name) throws NoSuchFieldException
    {
    if (name.equals(column5Name)) return column5Array[currentRow];
    return super.getValue(name);
    }
public int numColumns()
    {
    return 5;
    }
}
