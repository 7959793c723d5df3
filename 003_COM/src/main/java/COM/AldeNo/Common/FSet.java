/*
 * Holds tabular data in a GridHash keyed by column name and one-based row number, together with an
 * ordered list of column names, a row count and a cursor. Subclasses allocate the table with
 * allocStorage, register columns with appendColumn or sortColumnNames, and fill cells with
 * setValue. Readers position the cursor with setRow, moveTo or moveToRow and then read the current
 * row through getValue, getObject or getByteValue. copyData, clone and clone(String) give the copy
 * the same table and column list, and cloneHash lets one holder replace the table with the table's
 * own clone. Many IList members here return fixed null, false or zero values.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Util.GridHash;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The AldeNo set object provides technology the ability to access
 * multi-row/column data structures. Unlike the IList which can be of arbitrary
 * implementation, the FSet is currently implemented as a single
 * multi-directional table which is used to hold all kinds of information such
 * as upload information, key/value pairs, input arguments, etc. There is all
 * row data is to be kept in this data table (not solely SQL result set data).
 * <p>
 * 
 * @see COM.AldeNo.Interfaces.IList
 */
public class FSet implements java.lang.Cloneable, IList {
   // instance variables
   private String    m_sName        = null; // AldeNo CSList name
   /**
    * Maps a (column name, row) pair to a cell value. It is null until allocStorage runs and after
    * flush, and copies share it until cloneHash replaces it.
    */
   private GridHash  m_oDataTable = null; // X-Y TABLE THAT CONTAINS DATA

   // instance variables which descendant classes need access to
   private int       currow         = 1;
   /**
    * Set by subclasses. setRow rejects any row above it, and moveToRow(-2) jumps to it; an empty
    * set (0) accepts no row.
    */
   protected int     rowcount       = 0;
   /**
    * Within this class it is only stored, returned by getLimit and passed on by copyData.
    */
   protected int     limit          = 0;
   /**
    * The list position of a name is its column index for getColName and getColumnName; copies
    * share this list object.
    */
   protected List    colnames       = null; // Content with column names

   /**
    * Only moveToRow changes this flag, so setRow and moveTo leave an earlier end mark in place.
    */
   private boolean   m_bAtEnd       = false; // has pointer advanced past last el

   /**
    * Default constructor
    */
   public FSet() {
   }

   public FSet(int iLimit) {
      limit = iLimit;
   }

   /**
    * Checks to see if the data block has been allocated
    * 
    * @return true if allocated, false otherwise
    */
   protected boolean allocated() {
      return (m_oDataTable != null);
   }

   /**
    * Allocates in storage data structure size sufficient to store the desired
    * number of rows and columns.
    * 
    * @param rows
    *           Number of rows to allocate space for.
    * @param cols
    *           Number of columns.
    */
   protected void allocStorage(int rows, int cols) {
      // Replaces any existing table, so data already stored and any sharing with copies are
      // dropped.
      m_oDataTable = new GridHash(rows, cols);
   }

   public int getLimit() {
      return limit;
   }

   public List colnames() {
      return colnames;
   }

   public int getRow() {
      return currow;
   }

   public int getRowCount() {
      return rowcount;
   }

   public boolean isgrabbed() {
      return true;
   }

   public final int getColCount() {
      // A null column list throws here and the catch turns it into 0.
      try {
         return colnames.size();
      }
      catch (Exception e) {
      }

      return 0;
   }

   public String getColName(int i) {
      try {
         // Returns null when there are no columns or the index is out of range, unlike
         // getColumnName, which throws.
         return (String) colnames.get(i);
      }
      catch (Exception e) {
         return null;
      }
   }

   /**
    * Append another column to the list of table column names
    * 
    * @param v
    *           Column name
    */
   protected void appendColumn(String v) {
      // The list is created lazily on the first column, so colnames stays null for a set with no
      // columns.
      if (colnames == null)
         colnames = new ArrayList();
      colnames.add(v);
   }

   protected void sortColumnNames(List v) {
      // Copying v keeps later changes to the caller's list out of this set; the order after
      // sorting becomes the column index order.
      colnames = new ArrayList(v);
      ftUtil.sortStringsByLength(colnames);
   }

   public boolean setRow(int r) {
      // Rows are one-based. For example, with rowcount 3, setRow(0) and setRow(4) return false and
      // leave the cursor where it was.
      if (r < 1 || r > rowcount)
         return false;
      currow = r;
      return true;
   }

   public String getStringValue(String colname) throws Exception {
      return getStringValue(colname, getRow());
   }

   public boolean setValue(String col, int row, Object o) {
      // Any exception from the put, including the case where no table is allocated yet, is
      // reported as false instead of propagating. A write here lands in the shared table and is
      // visible to every copy that has not called cloneHash.
      try {
         m_oDataTable.put(col, row, o);
         return true;
      }
      catch (Exception e) {
      }
      return false;
   }

   /**
    * Returns a specific object value from the table at the desired column and
    * row coordinates
    * 
    * @param col
    *           Column name
    * @param row
    *           Row number
    * 
    * @return Object value if exists in table, null otherwise
    */
   public Object getValue(String col, int row) {
      // Requires allocated storage, because the table is used without a null check.
      return m_oDataTable.get(col, row);
   }

   /**
    * Create a duplicate of this list without causing a duplication of the
    * underlying storage unless a write operation is eventually performed on the
    * new copy.
    * 
    * @param fs
    *           List to copy data to
    */
   protected void copyData(FSet fs) {
      // Nothing here copies on write: both sets write to this one table until one of them calls
      // cloneHash.
      fs.m_oDataTable = m_oDataTable; // Copy reference to user-specific data
                                       // storage
      fs.currow = -1;
      fs.rowcount = this.rowcount;
      fs.limit = this.limit;
      // Because the list is shared, appendColumn on either set also changes the other's columns.
      fs.colnames = this.colnames; // share ref to colnames with original
   }

   /**
    * Creates a shallow copy of this list, sharing the underlying table.
    */
   public Object clone() throws CloneNotSupportedException {
      // super.clone copies field values only, so the table, the column list and the name stay
      // shared references.
      FSet result = (FSet) super.clone();
      result.currow = -1;
      return result;
   }

   /**
    * Returns the string value of a the desired column
    * 
    * @param colname
    *           Column name
    * 
    * @exception NoSuchFieldException
    * 
    * @return The String value of the column
    */
   protected String getStringValue(String colname, int row)
         throws NoSuchFieldException {
      String v;
      // A missing or null cell throws NoSuchFieldException naming the column, and a non-String
      // value fails the cast.
      if ((v = (String) getValue(colname, row)) == null)
         throw new NoSuchFieldException(colname);
      return v;
   }

   /**
    * Returns the byte-array value of a the desired column
    * 
    * @param colname
    *           Column name
    * 
    * @exception NoSuchFieldException
    * 
    * @return The byte-array value of the column
    */
   protected byte[] getBinaryValue(String colname, int row)
         throws NoSuchFieldException {
      byte[] v;
      // The same rule applies as for strings: null means missing, and any value that is not a
      // byte[] fails the cast.
      if ((v = (byte[]) getValue(colname, row)) == null)
         throw new NoSuchFieldException(colname);
      return v;
   }

   public String getIndirectStringValue(String t) {
      return null;
   }

   public String getIndirectStringValue(String t, String e) {
      return null;
   }

   public boolean isUploadField(String t) {
      return false;
   }

   /**
    * Ensure that the current hash table is not shared.
    */
   public void cloneHash() {
      try {
         // Any failure, including a null table, is swallowed and the current reference is kept.
         m_oDataTable = (GridHash) m_oDataTable.clone();
      }
      catch (Exception e) {
      }
   }

   /**
    * Ensure that the current hash table is not shared, allocating storage if
    * none exists yet.
    */
   protected void cloneHash(int sz) {
      // With no table yet, fresh storage is sized from sz rows and the current column count, so
      // colnames must be non-null on that path.
      if (m_oDataTable != null)
         cloneHash();
      else
         allocStorage(sz, colnames.size());
   }

   /**
    * Checks to see if the list is pointed past the last element
    * 
    * @return true if at end, false otherwise
    */
   public boolean atEnd() {
      // This reflects only the last moveToRow call.
      return m_bAtEnd;
   }

   /**
    * Make a shallow copy of this list, keeping the same underlying table, but
    * adjust the name to the value provided
    * 
    * @param sName
    *           new list name
    * @return a copy of this list with the new name
    */
   public COM.AldeNo.Interfaces.IList clone(String sName) {
      FSet clone;
      try {
         clone = (FSet) this.clone();
         // Only the copy is renamed; if cloning fails, the caller receives null.
         clone.m_sName = sName;
      }
      catch (Exception e) {
         clone = null;
      }
      return clone;
   }

   /**
    * Returns the current row position of this list
    * 
    * @return the current row number
    */
   public int currentRow() {
      return currow;
   }

   /**
    * Removes all element of this list.
    */
   public void flush() {
      // Only the table reference is dropped. rowcount and colnames are unchanged, so numRows still
      // reports the old count, while copies sharing the table keep their data.
      m_oDataTable = null;
   }

   /**
    * Returns a byte array representing the stream of binary data for the
    * UploadData field/column.
    * 
    * @param t
    *           field to return value for
    * 
    * @return value of field as byte array, null if doesn't exist.
    */
   public byte[] getByteValue(String t) throws NoSuchFieldException {
      byte[] v;
      try {
         // Reads the current row; a missing value, a wrong type or an absent table all yield null,
         // so no NoSuchFieldException escapes.
         v = getBinaryValue(t, getRow());
      }
      catch (Exception e) {
         v = null;
      }
      return v;
   }

   /**
    * Gets name of a column specified by index. If index is less than zero or
    * greater than number of columns minus one, or if there are no columns,
    * will throw an array index out of bounds exception (slightly different
    * from the superclass's other methods which return null.)
    * 
    * @param i
    *           index of the column - zero based.
    * 
    * @exception ArrayIndexOutOfBoundsException
    * 
    * @return String name of the column
    */
   public final String getColumnName(int i)
         throws ArrayIndexOutOfBoundsException {
      try {
         // With no columns, the get on an empty list throws too, so both cases end in
         // ArrayIndexOutOfBoundsException carrying i.
         return (colnames != null) ? (String) colnames.get(i)
               : (String) Collections.EMPTY_LIST.get(0);
      }
      catch (IndexOutOfBoundsException e) {
         throw new ArrayIndexOutOfBoundsException(i);
      }
   }

   /**
    * Gets a null file data object reference for download .
    * 
    * @param t
    *           field to return value for
    * @throws IllegalArgumentException
    *            , NoSuchFieldException
    * 
    * @return byte[] null
    */
   public byte[] getFileData(String t) throws IllegalArgumentException,
         NoSuchFieldException {
      return null;
   }

   /**
    * Gets a null file name reference for download.
    * 
    * @param t
    *           field to return value for
    * @throws IllegalArgumentException
    *            , NoSuchFieldException
    * 
    * @return String null
    */
   public String getFileName(String t) throws IllegalArgumentException,
         NoSuchFieldException {
      return null;
   }

   /**
    * Returns a String representing the stream of binary data for the
    * UploadData field/column.
    * 
    * @param t
    *           field name to get value for
    * 
    * @exception NoSuchFieldException
    * 
    * @return String value of the field, null if doesn't exist
    */
   public String getFileString(String t) throws NoSuchFieldException {
      String fileData = null;
      // getFileData returns null here, so the result is null unless a subclass supplies data.
      // Bytes are decoded with the platform default charset.
      byte[] data = getFileData(t);
      if (data != null)
         fileData = new String(data);
      return fileData;
   }

   /**
    * Gets name of a column specified by index of indirect column.
    * 
    * @param i
    *           index of column - zero based.
    * 
    * @return null, as there are no indirect columns
    */
   public String getIndirectColumnName(int i) {
      return null;
   }

   /**
    * Returns this list's name.
    * 
    * @return the list's name
    */
   public final String getName() {
      return m_sName;
   }

   /**
    * Gets a reference to the object at the column indicated for the list's
    * current row position.
    * 
    * @param t
    *           field to return value for
    * 
    * @return Object associated with the named column if it exists, null
    *         otherwise.
    */
   public final Object getObject(String t) {
      // Returns the raw cell with no type check, and requires allocated storage.
      return getValue(t, getRow());
   }

   /**
    * Retrieves the string value of the column indicated for the current row
    * position of this list.
    * 
    * @param t
    *           field to return value for
    * 
    * @return the string value of the column or null if the column name does not
    *         exist.
    */
   public final String getValue(String t) {
      String v;
      try {
         // Any failure, such as a missing cell, a non-String value or an absent table, is folded
         // into a null result.
         v = getStringValue(t, getRow());
      }
      catch (Exception e) {
         v = null;
      }
      return v;
   }

   /**
    * Determines whether the list contains any data.
    * 
    * @return true if list has data, false if list is empty.
    */
   public boolean hasData() {
      // Depends on the table's contents, not on rowcount, so a set with rows counted but no stored
      // cells reports false.
      return m_oDataTable != null && !m_oDataTable.isEmpty();
   }

   /**
    * Indicates whether the String is in the list
    * 
    * @param t
    *           field to return value for
    * 
    * @return always false.
    */
   public final boolean stringInList(String t) {
      return false;
   }

   /**
    * Moves to this list to the specified row.
    * 
    * @param i
    *           index of row - one based.
    * 
    * @return true if the row exists, false otherwise.
    */
   public final boolean moveTo(int i) {
      // Unlike moveToRow, this leaves the end flag untouched.
      return setRow(i);
   }

   /**
    * Sets the row to visit in this iList
    * 
    * @param how
    *           (-2) move to last row and mark the end as reached, (-1) move
    *           to preceding row, (0) move to first row, (1) move to next row,
    *           (3) move to row v. For -1, 0 and 1 the end flag is set if the
    *           move fails.
    * 
    * @param v
    *           destination row number, used if how == 3
    * @return true if the requested row could be reached
    */
   public final boolean moveToRow(int how, int v) {
      boolean rc;

      // Example with rowcount 3 and the cursor on row 3: how=1 calls setRow(4), which fails, so
      // the cursor stays on row 3 and the end flag becomes true. how=-2 sets the flag even when
      // the jump succeeds, and how=3 never changes it.
      switch (how) {
         case -2:
            rc = setRow(getRowCount());
            m_bAtEnd = true;
            break;
         case -1:
            rc = setRow(getRow() - 1);
            m_bAtEnd = !rc;
            break;
         case 0:
            rc = setRow(1);
            m_bAtEnd = !rc;
            break;
         case 1:
            rc = setRow(getRow() + 1);
            m_bAtEnd = !rc;
            break;
         case 3:
            rc = setRow(v);
            break;
         default:
            rc = false;
      }
      return rc;
   }

   /**
    * Gets the number of columns present in this list.
    * 
    * @return the number of columns in the list. If there are no column names,
    *         zero will be returned.
    */
   public final int numColumns() {
      // Gives the same count as getColCount, but with an explicit null check.
      return (this.colnames != null) ? this.colnames.size() : 0;
   }

   /**
    * Gets the number of indirect columns present in this list.
    * 
    * @return zero indicating that no data is present
    */
   public int numIndirectColumns() {
      return 0;
   }

   /**
    * Gets the number of rows present in this list.
    * 
    * @return the number of rows in the list. If there is no data in the list,
    *         zero will be returned.
    */
   public int numRows() {
      // Reports the stored count even after flush has dropped the table.
      return this.rowcount;
   }

   /**
    * Rename the list
    * 
    * @param sName
    *           new list name
    */
   public final void rename(String sName) {
      m_sName = sName;
   }
}
