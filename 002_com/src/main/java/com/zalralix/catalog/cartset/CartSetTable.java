/*
 * Wraps one object-system table of saved carts, where each row holds a user id, a cart id, a
 * modification time and the cart contents as an uploaded blob. Schema changes and row writes go as
 * command lists through CallCatalogManager, and reads go as SQL through querySQL. Both clear the
 * shared ICS errno before the call and turn a failed call into an Exception. The table name chosen
 * at construction is used by every method, and deinstall removes all rows before it drops the
 * table.
 */
package com.zalralix.catalog.cartset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.catalog.util.Properties;

/**
 * Access methods for a CartSet table stored in the Ft Object
 * system.
 */
public class CartSetTable {
	/**
	 * Shared handle whose errno each method clears before its call and reads afterwards to decide
	 * whether the call succeeded.
	 */
	ICS ics_;
	/**
	 * Table name placed in every command list and SQL statement.
	 */
	String table_;

	/**
	 * Fixed name under which querySQL asks for each result, so every query on any instance reuses
	 * it.
	 */
	static final String dummyResultName = "_CARTSETRESULT_";
	static final String defaultTableName = "CARTSET";
	static final String idType = "BIGINT";
	static final String timeType = "BIGINT";

	static final String userIDField = "userid";
	static final String cartIDField = "cartid";
	static final String modTimeField = "modtime";
	static final String cartblob = "urlcartblob";

	/**
	 * @param a valid ICS
	 */
	public CartSetTable(ICS ics) {
		this(ics, null);
	} // CartSetTable

	/**
	 * @param a valid ICS
	 * @param name of underlying OST table
	 */
	public CartSetTable(ICS ics, String tableName) {
		ics_ = ics;
		// A null name falls back to defaultTableName; any other value, including an empty string,
		// is used as given.
		if (tableName == null) {
			table_ = defaultTableName;
		} else {
			table_ = tableName;
		}
	} // CartSetTable

	/**
	 * Install the CartSet table
	 *
	 * @param aclList - list of roles passed to the catalog manager
	 *                        as the table's ACL list.
	 */
	public void install(String aclList) throws Exception {
		FTValList ftvlist = new FTValList();

		ftvlist.setValString("ftcmd", "createtable");
		ftvlist.setValString("aclList", aclList);
		ftvlist.setValString("systable", "obj");
		ftvlist.setValString("tablename", table_);
		// A missing cart-set directory property surfaces as a plain Exception that carries only
		// the original message.
		try {
			String dir = Properties.getRequiredPath(ics_, Properties.cartSetDir);
			ftvlist.setValString("uploadDir", dir);
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}

		String nullProp = Properties.getProperty(ics_,"cc.null");
		String charValue = Properties.getProperty(ics_, "cc.char");
		String varcharValue = Properties.getProperty(ics_,"cc.varchar");
		String primaryKey = Properties.getProperty(ics_,"cc.primary");
		// Used for three of the four columns; a cc.varchar value of VARCHAR, for example, gives
		// VARCHAR(128).
		String nameType = varcharValue+"(128)";

		// Columns are numbered from colname0/colvalue0 upward, one name-value pair per column.
		ftvlist.setValString("colname0",userIDField);
		ftvlist.setValString("colvalue0",nameType+" NOT NULL");
		ftvlist.setValString("colname1",cartIDField);
		ftvlist.setValString("colvalue1",nameType+" NOT NULL");
		ftvlist.setValString("colname2",modTimeField);
		ftvlist.setValString("colvalue2",timeType+" NOT NULL");
		ftvlist.setValString("colname3",cartblob);
		ftvlist.setValString("colvalue3",nameType+" NOT NULL");

		CallCatalogManager(ftvlist);
	} // install()

	/**
	 * Remove the CartSet table
	 */
	public void deinstall() throws Exception {
		// Rows go first, through deleteRows, which also asks for their uploaded blob files to be
		// removed, and only then is the table deleted.
		try {
			IList ids = getAllRowIDs();
			deleteRows(ids);
			FTValList ftvlist = new FTValList();
			ftvlist.setValString("ftcmd", "deletetable");
			ftvlist.setValString("tablename", table_);
			CallCatalogManager(ftvlist);
		} catch (Exception e) {
			int errno = ics_.GetErrno();
			// errnos -105 and -103 are tolerated; anything else is rethrown
			if (errno == -105 || errno == -103) {
				ics_.ClearErrno();
			} else {
				throw e;
			}
		}
	} // deinstall

	/**
	 * Add a row
	 *
	 * @param userID associated with cart.
	 * @param cartID associated with cart (ie. name)
	 * @param contents Contents of urlcart
	 */
	public void addRow(String userID, String cartID, byte[] contents) throws Exception {
		// contents must not be null, since its length is read; an empty array passes a zero-length
		// blob.
		FTValList ftvlist = new FTValList();
		ftvlist.setValString("ftcmd","addrow");
		ftvlist.setValString("tablename", table_);
		ftvlist.setValString(userIDField, userID);
		ftvlist.setValString(cartIDField, cartID);
		ftvlist.setValBLOB(cartblob, contents, contents.length);
		// Each write names the blob file with a freshly generated ID, so an update gets a new file
		// name rather than the old one.
		ftvlist.setValString(cartblob+"_file", ics_.genID(true));
		// modtime is the current epoch time in milliseconds as a decimal string, which fits the
		// BIGINT column.
		ftvlist.setValString(modTimeField, String.valueOf(System.currentTimeMillis()));
		CallCatalogManager(ftvlist);
	} // addRow

	/**
	 * Update a row
	 *
	 * @param rowID returned by a read call
	 * @param contents Contents of urlcart
	 */
	public void updateRow(String rowID, byte[] contents) throws Exception {
		// Only the blob, its file name and modtime are sent, so userid and cartid are left as they
		// were; contents must not be null.
		FTValList ftvlist = new FTValList();
		ftvlist.setValString("ftcmd","updaterow");
		ftvlist.setValString("tablename", table_);
		ftvlist.setValString("id", rowID);
		ftvlist.setValBLOB(cartblob, contents, contents.length);
		ftvlist.setValString(cartblob+"_file", ics_.genID(true));
		ftvlist.setValString(modTimeField, String.valueOf(System.currentTimeMillis()));
		CallCatalogManager(ftvlist);
	} // updateRow

	/**
	 * Delete a row
	 *
	 * @param rowID returned by a read call
	 */
	public void deleteRow(String rowID) throws Exception {
		FTValList ftvlist = new FTValList();
		ftvlist.setValString("ftcmd","deleterow");
		ftvlist.setValString("tablename", table_);
		// Asks the catalog manager to remove the row's uploaded blob file along with the row.
		ftvlist.setValString("Delete uploaded file(s)", "yes");

		ftvlist.setValString("id", rowID);
		CallCatalogManager(ftvlist);
	} // deleteRow

	/**
	 * Delete rows in resultset provided.id field must be included in the columns
	 * selected.
	 *
	 * @param id's of rows to delete. May be null or an empty set.
	 */
	public void deleteRows(IList ids) throws Exception {
		// A null or empty list returns at once, without touching errno or calling the catalog
		// manager.
		if (ids == null || !ids.hasData()) {
			return;
		} // if

		StringBuffer msg = new StringBuffer();
		ics_.ClearErrno();
		FTValList ftvlist = new FTValList();
		ftvlist.setValString("ftcmd", "deleterows");
		ftvlist.setValString("tablename", table_);
		ftvlist.setValString("Delete uploaded file(s)", "yes");

		int i = 0;
		try {
			// Rows are visited by 1-based index i+1 and their id values added as id0, id1 and so
			// on until moveToRow returns false; a list without an id column ends in the Bad fields
			// exception.
			while (ids.moveToRow(3,i+1)) {
				ftvlist.setValString("id"+String.valueOf(i++), ids.getValue("id"));
			} // while
		} catch (NoSuchFieldException nfe) {
			ics_.SetErrno(-13106);
			throw new Exception("Bad fields");
		}
		// Skips the call when no row could be visited, so deleterows is never sent without ids.
		if (i > 0) {
			CallCatalogManager(ftvlist);
		}
	} // deleteRows

	/**
	 * Read the rows of a user, ordered by cart id
	 *
	 * @param userID associated with cart.
	 * @return An IList with all columns of the matching rows
	 * @throws Exception
	 */
	public IList readRows(String userID) throws Exception {
		ics_.ClearErrno();
		if (userID == null)	{
			throw new Exception("null userID!");
		} // if
		// userID is quoted through Properties.quoteSQLString while the table name is inserted as
		// stored; rows come back sorted by cartid.
		String sql = "SELECT * FROM "+table_+" WHERE "+userIDField+
						 "="+Properties.quoteSQLString(ics_, userID)+" ORDER BY "+cartIDField;

		return querySQL(sql);
	} // readRows()

	/**
	 * Utility method to return all ids.
	 */
	public IList getAllRowIDs() throws Exception {
		ics_.ClearErrno();
		// Selects only the id column, which is the shape deleteRows reads.
		String sql = "SELECT id FROM "+table_;
		return querySQL(sql);
	}

	/**
	 * Execute a query and return the results
	 * @param sql
	 * @return IList
	 * @throws Exception
	 */
	protected IList querySQL(String sql) throws Exception {
		StringBuffer error = new StringBuffer();
		IList rs = ics_.SQL(table_, sql, dummyResultName, -1, true, error);

		// A null list means failure; the statement, the errno and the text gathered in error all
		// go into the exception message.
		if (rs == null) {
			int errno = ics_.GetErrno();
			throw new Exception("SQL statement -> "+sql+" <- failed with errno= "+errno+":"+error);
		} // if

		// After success the errno is cleared and the list registered under the shared result name
		// is set to null before the result is handed back.
		ics_.ClearErrno();
		ics_.RegisterList(dummyResultName,null);

		return rs;
	} // querySQL

	/**
	 * Genric method to call the CatalogManager and handle errors.
	 *
	 * @param ftvlist set up with the appropriate parmeters
	 */
	protected void CallCatalogManager(FTValList ftvlist) throws Exception {
		int errno;

		// Clearing first keeps an errno left by an earlier call from failing this one; the call
		// counts as failed if it returns false or leaves any non-zero errno.
		ics_.ClearErrno();
		boolean success = ics_.CatalogManager(ftvlist);
		errno = ics_.GetErrno();

		if (!success || errno != 0 ) {
			throw new Exception("Error:errno="+errno+" on call to catalog manager for "+table_);
		} // if
	} // CallCatalogManager

} // Class CartSetTable
