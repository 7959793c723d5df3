/*
 * Declares a named, ordered row set read through a single current-row cursor. Navigation with
 * moveTo and moveToRow sets which row is current, and getValue, getObject, getFileData and
 * getFileString then read a named field of that row. Every read therefore depends on the cursor,
 * so a caller positions it and checks hasData or atEnd before reading; the integer constants
 * supply the special positions. Columns are reachable by index through getColumnName, and indirect
 * columns through getIndirectColumnName, counted by numIndirectColumns. The field readers declare
 * the checked NoSuchFieldException, so each call must be caught or declared. clone and rename take
 * a new name, which lets the same rows appear under another list name.
 */
package COM.AldeNo.Interfaces;

import oracle.javatools.annotations.Exported;

/**
 * IList.java is the ICS for an ordered set of n-tuples, with no duplicate
 * records.  The methods defined are used whenever the ICS format is needed.
 * <p> The set of n-tuples will form a single linked list which is ordered in
 * order of creation and insertion.  There may be one or more limited linked
 * lists in the set. A listname is constructed of the name the list is given
 * and the name the limited list is given separated by a '.'.
 * <p>The structure is designed such that a set of n-tuples is valid
 * for a limited linked list until an insert or remove outside the
 * the set is made.
 * <p>The PUBLIC parts of this interface must match those of the
 * ISystemDB and IMsgQCache classes.  Any classes that implement this
 * interface MUST also contain all such methods found in the ISystemDB and
 * IMsgQCache classes for same reason.  The IListSQL class which is used to
 * process updates of the ISystemDB requires the classes be compatible.
 * <p> An IXMLList is the actual set of tuples represented by this interface.
 */

@Exported
public interface IList {

	/*
	* final constants
	*
	*/

	public static final int next      =  1;
	/**
	 * next and prev are +1 and -1, so they read as relative steps from the current row.
	 */
	public static final int prev      = -1;
	/**
	 * moveTo treats 0 as the first row, while currentRow numbers the first row 1 and uses 0 for no
	 * current row. So moveTo(first) followed by currentRow() gives 1, and a 0 coming back from
	 * currentRow means not positioned.
	 */
	public static final int first     =  0;
	/**
	 * last is -2, which keeps it distinct from prev's -1. On a three-row list, moveTo(last) lands
	 * on the row that currentRow then reports as 3.
	 */
	public static final int last      = -2;
	/**
	 * gotorow is 3 and no constant uses 2, so code that switches on these values cannot treat them
	 * as a consecutive range.
	 */
	public static final int gotorow   =  3;


	/**
	* getName()
	*
	*  Returns the name of the list, or the named sublist associated with it.
	*  The name starts with the name used to create the list in ftEval or
	*  when calling elements.
	*  To get the name of a named sublist the format is listname.subname.
	*  Note: Not the same as iCom.ics.IListQuery.getListName
	*
	* @return name
	*/

	public String getName();


	/**
	* hasData()
	*
	* Returns whether there are records in the IList for the current row.
	*
	* @param none
	*
	* @return true if any records present, otherwise false
	* @exception none
	*
	*/

	public boolean hasData();


	/**
	* numColumns()
	*
	* Returns the number of distinct columns in the list
	*
	* @return int for number of columns
	*
	*/

	public int numColumns();

	/**
	* currentRow()
	*
	* Returns the number of the current row
	*
	* @return int for current row, 1 is the first row
	* @return 0 if there is no current row because the list is
	*             not initialized or is after AtEnd
	*
	*/

	public int currentRow();


	/**
	* getValue(sFieldName)
	*
	* Returns the String which is the value of <i>sFieldName</i> where
	* sFieldName is the fieldname (case independent)
	* Returns the String which is the value of ...
	*
	* @param "file" - specifies the file url be returned in non-local mode
	* @param sFieldName - String specifying name of field (case ignored)
	* @return String representing the value of the mapped data field
	*  of the current record.
	* @return null if the String value was null -OR-
	*  field does not exist in this record  -OR-
	*               record does not exist.
	*
	* @exception IllegalArgumentException  - iCom.ics.NoSuchArgument
	*
	*/

	public String getValue(String sFieldName) throws NoSuchFieldException;

	// returns an object in the IList for a particular column.
	public Object getObject(String sFieldName) throws NoSuchFieldException;

	/**
	* getFileData(sFieldName)
	*
	* Returns the bytes which are the value of <i>sFieldName</i> where
	* sFieldName is the fieldname (case independent)
	* Returns the bytes which are the value of ...
	*
	* @param sFieldName - String specifying name of field (case ignored)
	* @return a byte[] representing the value of the mapped data field
	*  of the current record.
	* @return null if the String value was null -OR-
	*  field does not exist in this record  -OR-
	*               record does not exist OR
	*			a byte stream could not be found
	*
	* @exception IllegalArgumentException  - iCom.ics.NoSuchArgument
	*
	*/

	public byte[] getFileData(String sFieldName) throws IllegalArgumentException, NoSuchFieldException;

	/**
	* getFileString(sFieldName)
	*
	* Returns the value of <i>sFieldName</i> where
	* sFieldName is the fieldname (case independent)
	* as a string.  The contents of the stream at the moment
	* of this call will be returned, inclusing "null" if none is found
	*
	* @param sFieldName - String specifying name of field (case ignored)
	* @return null if the String value was null -OR-
	*  field does not exist in this record  -OR-
	*               record does not exist OR
	*			a byte stream could not be found
	*
	* @exception IllegalArgumentException  - iCom.ics.NoSuchArgument
	*
	*/
	public String getFileString(String sFieldName) throws NoSuchFieldException;



	/**
	* flush()
	*
	*	Discard all state associated with this IList - for occasions
	*	when things may have changed out from under you, etc,
	*	and throw away any resources associated with this IList
	*
	*/

	public void flush();



	/**
	* getColumnName(iColumn)
	*
	* Return the name of the column iColumn which can be an index
	* returned by an earlier iterator operation or gotten directly by
	* the calling program.  The iIndex value is added to the 'base' column
	* number for the fixed columns and then used as the desired column's
	* index, as noted above.  If any fixed columns (a number of which are
	* defined in CSInterface) are to be accessed, then the actual index
	* number would be obtained by applying the column getColumnName method to it,
	* and the result used as the iIndex value for a normal getValue() operation.
	*
	* @param iColumn - index int value of column to get
	* the name of.  Indirect columns start after
	* the non_indirect columns.  A 0 means get the
	* name of the current row.
	*
	* @return String name of column requested
	* @exception ArrayIndexOutOfBoundsException (RuntimeException)
	*/

	public String getColumnName(int iColumn) throws ArrayIndexOutOfBoundsException;


	/*
	* Row manipulation methods
	*/



	/**
	* numRows()
	*
	* Returns the number of rows in the list.  (But what if the
	* underlying DBTable or MsgQ is changing in the real world?  The
	* interface below coment might help here...)
	*
	* @return int for number of rows,  0 if no rows OR
	*                 Directory Queue was empty OR
	*                 Directory Queue not found
	*
	*/

	public int numRows();


	/**
	* moveTo(iRow)
	*
	* Returns whether there were any more records present in the list
	* when an attempt was made to set the current row record to the  rownum.
	*
	* @param iRow - int for the new current position; use first/last for
	* two special cases.  0 represents the first row.  -2 represents the last row
	*
	* @return true if record exists, otherwise false -OR- error setting position
	* @exception ArrayIndexOutOfBoundsException (RuntimeException)
	*
	*/

	public boolean moveTo(int row);

	/**
	* atEnd()
	*
	* Returns whether there is a current row
	*
	* @param none
	*
	* @return true if there is no current row - -OR- the list is
	*             not initialized or is after AtEnd
	*
	*/


	public boolean atEnd();

	/**
	* moveToRow(iRow, iPosition)
	*
	* @param iRow      - int for the new current position; use first/last for
	*                     first or last position
	* @param iPosition - branching position to take to get to the new row
	*
	* @return true if there is no current row - -OR- the list is
	*             not initialized or is after AtEnd
	*
	*/

	public boolean moveToRow(int row, int where);


	/**
	* numIndirectColumns()
	*
	* Returns the number of indirect columns in the list
	*
	* @param none
	*
	* @return int for number of indirect columns
	*
	*/

	public int numIndirectColumns();


	/**
	* getIndirectColumnName(iNum)
	*
	* Returns the name of n^th indirect column with index iNum
	*
	* @param iNum - int for column's index
	*
	* @return String for name of column
	*
	*/

	public String getIndirectColumnName(int num);


	//-----------------------------------------------------------------------
	// Implementation interface - not generally called by user programs
	//-----------------------------------------------------------------------

	public IList clone(String name);

	// this is used internally.
	public void rename(String targetname);

	/**
	 * Takes one field name and returns a boolean. Unlike getValue, it declares no
	 * NoSuchFieldException, so it can be called without a try block.
	 */
	public boolean stringInList(String sField);


}
