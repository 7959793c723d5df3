/*
 * Extends a three-column string list with a fourth column, named "value" unless another name is
 * given, kept in a parallel array indexed by row. Each overridden method handles the fourth column
 * itself and hands the first three to the parent, so naming, row setting, cloning, flushing and
 * value lookup cover all four columns.
 */
package com.zalralix.cscommerce.txcart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;

/**
* This class defines a list of cart discounts. It is derived from
* TripleStringList and adds a fourth column, called "value" by default,
* to hold the discount information.
*
*/
public class DiscountList extends TripleStringList
{
protected String column4Name;
protected String[] column4Array;

public DiscountList(int currentCount)
    {
    this(currentCount, "bucket", "storeid", "description", "value");
    }
public DiscountList(int currentCount, String name1, String name2, String name3, String name4)
    {
    super(currentCount, name1, name2, name3);
    column4Name = name4;
    // Sized to currentCount, so setRow accepts rows 0 to currentCount-1 only.
    column4Array = new String[currentCount];
    }
public void setRow(int num, String string1, String string2, String string3, String string4)
    {
    super.setRow(num, string1, string2, string3);
    column4Array[num] = string4;
    }
public IList clone(String listName)
    {
    // Copies row by row into a new list of the same size and column names, then gives it the
    // requested name.
    DiscountList l = new DiscountList(count, column1Name, column2Name, column3Name, column4Name);
    for (int i = 0; i < count; i++)
        l.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i]);
    l.rename(listName);
    return l;
    }
public void flush()
    {
    column4Array = null;
    column4Name = null;
    super.flush();
    }
public String getColumnName(int index)
    {
    // Indexes 0 to 2 go to the parent, 3 is the added column, anything else is null.
    if ((index > 3) || (index < 0)) return null;
    if (index == 3) return column4Name;
    return super.getColumnName(index);
    }
public Object getObject(String name) throws NoSuchFieldException
    {
    // The fourth-column name is tested first, so if it equals one of the first three names it
    // hides that column; the row read is the parent's currentRow.
    if (name.equals(column4Name)) return column4Array[currentRow];
    return super.getObject(name);
    }
public String getValue(String name) throws NoSuchFieldException
    {
    if (name.equals(column4Name)) return column4Array[currentRow];
    return super.getValue(name);
    }
public int numColumns()
    {
    return 4;
    }
}
