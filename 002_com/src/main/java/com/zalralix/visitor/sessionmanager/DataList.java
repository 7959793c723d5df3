/*
 * A one-column string list keyed by id, extended with a data column of byte arrays kept in a
 * parallel array. SessionManager.getMultipleData fills it with object ids and their stored bytes,
 * and reads of data use the current row.
 */
package com.zalralix.visitor.sessionmanager;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;

public class DataList extends SingleStringList
{
  protected byte[][] binaryData;
  public DataList(int size)
  {
    super(size, "id");
    // binaryData[i] pairs with string row i, and its length is fixed by size.
    binaryData = new byte[size][];
  }
  public void setRow(int i, String v1, byte[] v3)
  {
    super.setRow(i, v1);
    binaryData[i] = v3;
  }
  public int numColumns()
  {
    return super.numColumns() + 1;
  }
  public IList clone(String newName)
  {
    // Row byte arrays are shared with the copy, not duplicated.
    DataList il = new DataList(count);
    for (int i = 0; i < count; i++)
      il.setRow(i, column1Array[i], binaryData[i]);
    il.rename(newName);
    return il;
  }
  public void flush()
  {
    // Cleared before the parent flush; afterwards the data column cannot be read.
    binaryData = null;
    super.flush();
  }
  public String getColumnName(int i)
  {
    if (i < super.numColumns())
      return super.getColumnName(i);
    // Rebases past the parent's columns: if the parent reports one column, index 1 names data and
    // anything higher gives null.
    i -=  super.numColumns();
    if (i == 0)
      return "data";
    return null;
  }
  public Object getObject(String column) throws NoSuchFieldException
  {
    // Case-sensitive match on data; other names go to the parent.
    if (column.compareTo("data") == 0)
      return binaryData[currentRow];
    return super.getObject(column);
  }
  public String getValue(String column) throws NoSuchFieldException
  {
    return super.getValue(column);
  }
}
