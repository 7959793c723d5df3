/*
 * A two-column string list with columns date and session, widened with a third column, data, that
 * holds one byte array per row in a parallel array. Rows are filled with setRow. Reads of data go
 * through getObject at the current row, and the string columns are left to DoubleStringList.
 */
package com.zalralix.visitor.sessionmanager;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;

public class ADataList extends DoubleStringList
{
  /**
   * binaryData[i] belongs to row i and is sized once, from the constructor's row count.
   */
  protected byte[][] binaryData;
  public ADataList(int size)
  {
    super(size, "date", "session");
    binaryData = new byte[size][];
  }
  public void setRow(int i, String v1, String v2, byte[] v3)
  {
    // i must be below the constructor's size, or the array store throws.
    super.setRow(i, v1, v2);
    binaryData[i] = v3;
  }
  public int numColumns()
  {
    return super.numColumns() + 1;
  }
  public IList clone(String newName)
  {
    // The copy shares each row's byte array with this list rather than copying the bytes.
    ADataList il = new ADataList(count);
    for (int i = 0; i < count; i++)
      il.setRow(i, column1Array[i], column2Array[i],
                binaryData[i]);
    il.rename(newName);
    return il;
  }
  public void flush()
  {
    // Once this is cleared, the data column can no longer be read.
    binaryData = null;
    super.flush();
  }
  public String getColumnName(int i)
  {
    if (i < super.numColumns())
      return super.getColumnName(i);
    // Indexes past the parent's columns are rebased: if the parent reports two columns, index 2
    // becomes 0 and names data, while index 3 yields null.
    i -=  super.numColumns();
    if (i == 0)
      return "data";
    return null;
  }
  public Object getObject(String column) throws NoSuchFieldException
  {
    // Exact, case-sensitive match; any other name falls through to the parent.
    if (column.compareTo("data") == 0)
      return binaryData[currentRow];
    return super.getObject(column);
  }
  public String getValue(String column) throws NoSuchFieldException
  {
    return super.getValue(column);
  }
}
