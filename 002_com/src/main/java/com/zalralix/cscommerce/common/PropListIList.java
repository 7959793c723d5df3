package com.zalralix.cscommerce.common;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.BaseList;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropertyList;

import java.util.Vector;

/**
 * A modifiable IList implementation backed by an array of PropertyLists.
 * Automatically adds column names when setting IPropertyList rows.  Only provides
 * variable-sized lists.  Make sure to set each row, though, in increasing order,
 *  or the column names will be all messed up.
 */
public class PropListIList extends BaseList
{
  /**
   * Array of IPropertyLists stored as the data for this list.
   */
  protected IPropertyList pListArray[];

  /**
   * Vector of Strings holding column names.
   */
  protected Vector columnNames;

  /*============================ Methods ========================================*/

  /**
   * Creates a new PropListIList object with set limit.
   * @param limit int --  number of rows
   */
  public PropListIList(int limit)
  {
    super(limit);
    // Now make the new array if it isn't zero...
    if (limit > 0)
    {
      pListArray = new PropertyList[limit];
    }

    columnNames = new Vector();
  }

  /**
   * Creates a new PropListIList object with set limit and initial column names
   * @param limit int -- number of rows
   * @param initialColumnNames Vector -- contains Strings with leaf names in initialPropList
   */
  public PropListIList(int limit, Vector initialColumnNames)
  {
    this(limit);

    if (initialColumnNames != null)
    {
      columnNames = (Vector)initialColumnNames.clone();
    }
  }

  /**
   * Sets the row to contain the given IPropertyList object.  Also compiles
   * all names of the IPropertyList object and adds them to the list of column
   * names.  Always clones the given object, so that it is safe to reuse.
   * <p>
   * This method is appropriate for Generic Offer parameters operations.
   * @param row int -- Row to set.
   * @param p IPropertyList -- The row property list
   */
  public void setRow(int row, IPropertyList p)
  {
    setRow(row, p, true);
  }

  /**
   * <p>Sets the row to contain the given IPropertyList object.  All names of
   * the IPropertyList object may be added to the list of column names
   * depending on the value of <code>addNames</code>.  The given object
   * is always cloned, so that it is safe to reuse.</p>
   *
   * <p>This method is appropriate for operations using lists returned from
   * BSE/ISE transaction operations, since those lists already have a column
   * header that is completely unique.</p>
   *
   * @param row int -- Row to set.
   * @param p IPropertyList -- The row property list
   * @param addNames boolean -- if true, compiles and adds nested names
   */
  public void setRow(int row, IPropertyList p, boolean addNames)
  {
    pListArray[row] = (IPropertyList)p.clone();
    if (addNames)
      com.zalralix.commerceengine.Util.addToVector (p.leafNames(), columnNames);
  }

  /**
   * Sets the overall row count.  This does not zero out any rows which
   * have been erased; it is only useful for shortening lists.
   * @param newRowCount int - new number of rows
   */
  public void setRowCount(int newRowCount)
  {
    if (newRowCount>=0 && newRowCount<this.count)
      count = newRowCount;
  }

  /**
   * Create an independent copy of this PropListIList. This allows the user to
   *  crunch data without affecting the original IList.
   * @param inName String -- The name to call the clone
   * @return IList - independent copy of this IList.
   */
  public IList clone(String inName)
  {
    PropListIList il = new PropListIList(this.count);
    int i;

    for (i = 0; i < this.count; i++)
    {
      // Rows that were never set stay empty in the copy.
      if (pListArray[i] != null)
        il.pListArray[i] = (IPropertyList)pListArray[i].clone();
    }

    il.columnNames = (Vector)columnNames.clone();

    il.name = inName;
    il.currentRow = 0;
    il.atEndFlag = false;

    return il;
  }

  /** Explicitly tells the object to release its references, so the garbage
   *  collector will clean them up. Useful for heavy-weight objects. */
  public void flush()
  {
    super.flush();
    pListArray = null;
    columnNames = null;
  }

  /**
   * Returns the column name for the interface given <code>i</code>.
   * @param i int: number of name required
   * @return String name
   */
  public String getColumnName(int i)
  {
    if (i < 0 || i >= this.columnNames.size())
      return null;
    else
      return (String)columnNames.elementAt(i);
  }

  /**
   * Retrieves the value associated with the given field name within the
   * IPropertyList of the IList's current row.  Since the underlying data
   * is a PropertyList object, a normal field name may actually be a
   * nested name; in this case it is split using the "." delimiter.
   *
   * @param fieldName String -- name of the generic parameter.
   * @return Object -- a String or a PropertyList, or null
   */
  public Object getObject(String fieldName)
  {
    if (pListArray[currentRow] == null)
      return null;

    if (!pListArray[currentRow].isSet(fieldName))
      return null;

    return (pListArray[currentRow].getObject(fieldName));
  }

  /**
   * Returns a String value associated with the given fieldName at the
   * current row.
   * @param fieldName String
   * @return String -- retrieved value
   */
  public String getValue(String fieldName)
  {
    if (pListArray[currentRow] == null)
      return "";

    if (!pListArray[currentRow].isSet(fieldName))
      return "";

    // it is a property; return the string
    return (pListArray[currentRow].getObject(fieldName).toString());
  }

  /**
   * Returns number of columns in this list
   * @return number of columns
   */
  public int numColumns()
  {
    return columnNames.size();
  }
}
