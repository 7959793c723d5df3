/*
 * Keeps one row per A/B Test asset recording its state, asset name, start and end dates and why it
 * ended, written through catalog manager commands and read through SQL queries. install defines
 * the columns and an index on asset id and version. Rows are created lazily by setState, which
 * uses findRow to choose between adding and updating. setTestState applies the user-driven stop,
 * and the query methods return asset id lists or StateBean objects. State and end-cause values are
 * the string constants declared at the top.
 */
package com.ralbevex.abtest.remote;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.abtest.beans.StateBean;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database table that stores the states of the A/B Tests.
 */
public class ABTestStatesTable extends BaseTable {
	/**
	 * Passed to BaseTable; every query and catalog command here then uses getTableName() rather
	 * than this constant.
	 */
	public static final String ABTestStatesTableName = "WCS_ABTestStates";
	//                    possible state information input into Table
	public static final String STATE_ACTIVE = "active";
	public static final String STATE_FINISHED = "finished";
	public static final String STATE_PENDING = "pending";
	public static final String STATE_STOPPED = "stopped";
	//                    possible end cause information input into Table
	public static final String END_CAUSE_END_DATE = "enddate";
	public static final String END_CAUSE_VISITOR_COUNT = "visitorcount";
	public static final String END_CAUSE_CONFIDENCE = "confidence";
	public static final String END_CAUSE_USER_ACTION = "useraction";
	public static final String END_CAUSE_ASSET_DELETED = "assetdeleted";
	public static final String END_CAUSE_CUSTOM = "custom";

	// Fields
	private static final String idField = "id";
	private static final String assetTypeField = "assettype";
	private static final String assetIDField = "assetid";
	private static final String assetVersionField = "assetversion";
	private static final String assetNameField = "assetname";
	private static final String testStateField = "teststate";
	private static final String testStartDateField = "teststartdate";
	private static final String testEndDateField = "testenddate";
	private static final String testEndCause = "testendcause";

	public ABTestStatesTable(ICS ics) {
		super(ics, ABTestStatesTableName);
	}

	public static String getIDColumn() {
		return idField;
	}

	public static String getAssetTypeColumn() {
		return assetTypeField;
	}

	public static String getAssetIDColumn() {
		return assetIDField;
	}

	public static String getAssetVersionColumn() {
		return assetVersionField;
	}

	public static String getAssetNameColumn() {
		return assetNameField;
	}

	public static String getTestStateColumn() {
		return testStateField;
	}

	public static String getTestStartDateColumn() {
		return testStartDateField;
	}

	public static String getTestEndDateColumn() {
		return testEndDateField;
	}

	public static String getTestEndCauseColumn() {
		return testEndCause;
	}

	/**
	 * Installs the ABTestStates database table.
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();

		// Column types come from the cc.null, cc.varchar and cc.datetime properties so they follow
		// the configured database; the colnameN/colvalueN pairs 0 to 7 each describe one column.
		String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");

		// Whatever cc.null holds, with a leading space, so it can be appended straight after a
		// type.
		String nullDescriptor = " " + nullValue;

		String notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String idType = "BIGINT";
		String typeType = varcharValue + "(32)";
		String versionType = "BIGINT";
		String nameType = varcharValue + "(64)";
		String stateType = varcharValue + "(32)";
		String causeType = varcharValue + "(32)";
			
		list.setValString("colname0", getAssetTypeColumn());
		// Only asset type and asset id are NOT NULL, and setState always supplies both when it
		// adds a row.
		list.setValString("colvalue0", typeType + notNullDescriptor);

		list.setValString("colname1", getAssetIDColumn());
		list.setValString("colvalue1", idType + notNullDescriptor);

		list.setValString("colname2", getAssetVersionColumn());
		list.setValString("colvalue2", versionType + nullDescriptor);

		list.setValString("colname3", getAssetNameColumn());
		list.setValString("colvalue3", nameType + nullDescriptor);

		list.setValString("colname4", getTestStateColumn());
		list.setValString("colvalue4", stateType + nullDescriptor);

		list.setValString("colname5", getTestStartDateColumn());
		list.setValString(
				"colvalue5",
				XcelProperties.getRequiredProperty(getICS(),
						"cc.datetime")
						+ nullDescriptor);

		list.setValString("colname6", getTestEndDateColumn());
		list.setValString(
				"colvalue6",
				XcelProperties.getRequiredProperty(getICS(),
						"cc.datetime")
						+ nullDescriptor);

		list.setValString("colname7", getTestEndCauseColumn());
		list.setValString("colvalue7", causeType + nullDescriptor);

		callCatalogManager(list);

		String tableName = getTableName();
		// Runs after the catalog manager has created the table; the index leads with asset id, the
		// column every row lookup filters on.
		String sql = "CREATE INDEX " + getIndexName() + " ON " + tableName + " ("
				+ getAssetIDColumn() + "," + getAssetVersionColumn() + ")";
		executeSQL(sql);
	}

	/**
	 * Removes the WCS_ABTestStates database table.
	 */
	public void deinstall() throws AssetException {
		// Drops the table through the catalog manager, and every stored state with it.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * @param assetID
	 * @return the test state, or NULL if no such row have been found.
	 * @throws AssetException
	 */
	public String getState(long assetID) throws AssetException {
		// Reads the row findRow picks, which is the last one returned when several rows share the
		// asset id; gives null both when no row exists and when the column is empty.
		String state = null;
		FTValList row = findRow(assetID);
		if (row != null) {
			state = row.getValString(getTestStateColumn());
		}
		return state;
	}

	/**
	 * @param assetID
	 * @param state
	 *            the requested state; only a change from active or pending
	 *            to stopped is applied, keeping the current state does nothing
	 * @throws AssetException
	 */
	public void setTestState(Long assetID, String state) throws AssetException {
		// A null current state means no row, which falls to the final branch and throws.
		String currentState = this.getState(assetID); //this will get current state and ensure valid assetId if found


		// Only active or pending to stopped changes anything, with useraction as end cause.
		// Current active with requested stopped sets the end date to now; current stopped with
		// stopped does nothing; current finished with active throws.
		if (Utilities.goodString(currentState)
				&& (ABTestStatesTable.STATE_ACTIVE.equals(currentState) || ABTestStatesTable.STATE_PENDING
						.equals(currentState)) && ABTestStatesTable.STATE_STOPPED.equals(state)) {
			
			//Perform state transition
			this.setState(assetID, null, state, ABTestStatesTable.END_CAUSE_USER_ACTION, null);
		}
		else if (Utilities.goodString(currentState) && currentState.equals(state)) {
			//Let us return (no action)
		}
		else { //Unexpected state
			throw new AssetException("Invalid Test State.");
		}
	}

	/**
	 * Sets the test state.
	 * 
	 * @param assetID
	 * @param state
	 * @throws AssetException
	 */
	public void setState(Long assetID, String testName, String state)
			throws AssetException {
		// Passes no end cause and no start date, so pending clears the start date and finished or
		// stopped store a null cause.
		this.setState(assetID, testName, state, null, null);
	}

	/**
	 * Sets the test state.
	 * 
	 * @param assetID
	 * @param state
	 * @throws AssetException
	 */
	public void setState(Long assetID, String testName, String state, String cause, Date startDate)
			throws AssetException {
		// One command serves both insert and update: it fills only the columns this state defines
		// and lists the ones it invalidates in updaterowNullColumns.
		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		list.setValString(getTestStateColumn(), state); //update state
		
		//Ensure we update the test name if it was specified
		if ( Utilities.goodString( testName ) ) {
			list.setValString(getAssetNameColumn(), testName);
		}
		
		// The list always starts with one entry so each column can be appended after a comma;
		// active gives unused,testenddate,testendcause.
		String nullifyCols = "unused";
		Date currDate = null;
		// Active stamps the start date with now and clears end date and cause. Pending uses
		// startDate when given, otherwise clears it, and clears end data too. Finished and stopped
		// stamp the end date and store cause, which may be null. Any other state changes only the
		// state and the name.
		if (ABTestStatesTable.STATE_ACTIVE.equals(state)) {
			currDate = new Date();
			list.setValString(getTestStartDateColumn(), Util.formatJdbcDate(currDate)); //set current active date
			nullifyCols += "," + getTestEndDateColumn() + "," + getTestEndCauseColumn(); //these are no longer valid
		} else if (ABTestStatesTable.STATE_PENDING.equals(state)) {
			if (startDate != null) {
				list.setValString(getTestStartDateColumn(), Util.formatJdbcDate( (null != startDate) ? startDate : new Date() )); //set start date
			} else {
				nullifyCols += "," + getTestStartDateColumn(); //these are no longer valid
			}
			nullifyCols += "," + getTestEndDateColumn() + "," + getTestEndCauseColumn(); //these are no longer valid
		} else if (ABTestStatesTable.STATE_FINISHED.equals(state) || 
				   ABTestStatesTable.STATE_STOPPED.equals(state) ) {
			currDate = new Date();
			list.setValString(getTestEndDateColumn(), Util.formatJdbcDate(currDate)); //set end date
			list.setValString(getTestEndCauseColumn(), cause); //set the cause of the end date
		}
		list.setValString("updaterowNullColumns", nullifyCols); 

		// A missing row is added with the fixed asset type WCS_ABTest and the asset id; an
		// existing row is updated by its own id, so type and asset id stay as they are.
		FTValList row = findRow(assetID);
		if (row == null) {
			list.setValString("ftcmd", "addrow");
			list.setValString(getAssetTypeColumn(), "WCS_ABTest");
			list.setValString(getAssetIDColumn(), Long.toString(assetID));
		} else {
			String rowId = row.getValString(getIDColumn());
			list.setValString("ftcmd", "updaterow2");
			list.setValString("id", rowId);
		}

		callCatalogManager(list);
	}


	/**
	 * Removes the row of a test only if it is in the pending state.
	 * 
	 * @param assetID
	 * @throws AssetException
	 */
	public void deletePendingTest(Long assetID) throws AssetException {
		// Rows in any other state, and missing rows, are left alone without error.
		FTValList row = findRow(assetID);
		if (row != null
				&& ABTestStatesTable.STATE_PENDING.equals(row
						.getValString(getTestStateColumn()))) {
			FTValList list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString("ftcmd", "deleterow");
			list.setValString("Dont fail if row not found", "true");
			String rowId = row.getValString(getIDColumn());
			list.setValString("id", rowId);
			callCatalogManager(list);
		}

	}

	/**
	 * @param assetID
	 * @return the last row found for the asset, or NULL if none
	 * @throws AssetException
	 */
	private FTValList findRow(Long assetID) throws AssetException {
		FTValList retRow = null;

		// A null assetID is concatenated as the text null.
		String sql = "SELECT * FROM " + getTableName() + " WHERE "
				+ getAssetIDColumn() + "=" + assetID;
		IList dbRows = querySQL(sql);
		FTValList row = new FTValList();

		try {
			// Walks rows from 1 until moveToRow reports none left, copying every column into a
			// fresh list; retRow is overwritten each time, so the last matching row wins and an
			// empty result (no list) leaves it null.
			for (int rowIndex = 0; dbRows != null && dbRows.moveToRow(3,
					rowIndex + 1); rowIndex++) {

				row = new FTValList();

				for (int jColIndex = 0; jColIndex < dbRows.numColumns(); jColIndex++) {
					String colName = dbRows.getColumnName(jColIndex);
					String value = dbRows.getValue(colName);
					row.setValString(colName, value);
				}
				retRow = row;
			}
		} catch (NoSuchFieldException nsfe) {
			// A missing column sets the ICS error number before surfacing as an AssetException;
			// the other query methods do the same.
			getICS().SetErrno(-12001);
			throw new AssetException(nsfe.getMessage());
		}

		return retRow;
	}

    public List<Long> getActiveTests() throws AssetException
    {
    	// Asset ids of every active row, in query order; two rows for one asset give the id twice.
    	List<Long> activeTests = new ArrayList<Long>();

    	String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTestStateColumn() + "=" + quoteSQLString(ABTestStatesTable.STATE_ACTIVE);
        IList dbRows = querySQL(sql);

    	try {
            for (int rowIndex = 0; dbRows != null && dbRows.moveToRow(3,rowIndex + 1); rowIndex++) {
    		// get asset id
            String strAssetId = dbRows.getValue(getAssetIDColumn());
            // A non-numeric asset id throws NumberFormatException, which is not caught here.
            Long assetID = Long.parseLong(strAssetId);
            activeTests.add(assetID);
            }
    	} catch (NoSuchFieldException nsfe) {
    		getICS().SetErrno(-12001);
    		throw new AssetException(nsfe.getMessage());
    	}

    	return activeTests;
    }

    public List<Long> getPendingTests(Date startDate) throws AssetException
    {
    	List<Long> activeTests = new ArrayList<Long>();

    	// With startDate, only rows with no start date or an earlier one are returned: for noon, a
    	// test set to start at 11:00 and one with no start date are included, one set for 13:00 is
    	// not.
    	String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTestStateColumn() + "=" +  quoteSQLString(ABTestStatesTable.STATE_PENDING);
        if (startDate != null) {
            String dateValue = BasicProperties.prepareSQLDate(getICS(), Util.formatJdbcDate(startDate));
            sql += "AND ( ( " + getTestStartDateColumn() + " IS NULL ) OR ( " + getTestStartDateColumn() + " < " + dateValue + " ) )";
        }
        
        IList dbRows = querySQL(sql);
    	try {
            for (int rowIndex = 0; dbRows != null && dbRows.moveToRow(3,rowIndex + 1); rowIndex++) {
            	// get asset id
                String strAssetId = dbRows.getValue(getAssetIDColumn());
                Long assetID = Long.parseLong(strAssetId);
            		activeTests.add(assetID);
            }
    	} catch (NoSuchFieldException nsfe) {
    		getICS().SetErrno(-12001);
    		throw new AssetException(nsfe.getMessage());
    	}

    	return activeTests;
    }

    public List<StateBean> getTestStates() throws AssetException {
    	List<StateBean> testStates = new ArrayList<StateBean>();

    	String sql = "SELECT * FROM " + getTableName();
    	IList dbRows = querySQL(sql);

    	try {
        	// An empty table gives an empty list, not null.
        	if (dbRows != null && dbRows.hasData()) {
		        for (int rowIndex = 0; dbRows.hasData() && dbRows.moveToRow(3, rowIndex + 1); rowIndex++) {
		        	StateBean testInfo = this.mapRowToStateBean(dbRows);
		        	testStates.add(testInfo);
		        }
        	}
    	} catch (NoSuchFieldException nsfe) {
    		getICS().SetErrno(-12001);
    		throw new AssetException(nsfe.getMessage());
    	}

    	return testStates;
    }

    /**
     * Unlike findRow, which keeps the last matching row, this maps only the first; null when the
     * asset has no row.
     */
    public StateBean getTestState(Long assetID) throws AssetException
    {
    	StateBean testInfo = null;

    	String sql = "SELECT * FROM " + getTableName() + " WHERE " + getAssetIDColumn() + "=" + assetID;
        IList dbRows = querySQL(sql);

    	try {
    		if (dbRows != null && dbRows.hasData()) {
	        	// Should be a single row, simply retrieve row
	        	if ( dbRows.moveToRow(3, 1) ) {
	        		testInfo = this.mapRowToStateBean(dbRows);
	        	}
    		}
    	} catch (NoSuchFieldException nsfe) {
    		getICS().SetErrno(-12001);
    		throw new AssetException(nsfe.getMessage());
    	}

    	return testInfo;
    }

    /**
     * Copies each non-null column into a new StateBean, leaving the bean's defaults for null
     * columns; blank start or end dates are skipped so parseJdbcDate never sees an empty string.
     */
    protected StateBean mapRowToStateBean(IList dbRows) throws NoSuchFieldException
    {
    	StateBean testInfo = new StateBean();
    	String value = null;

    	value = dbRows.getValue(ABTestStatesTable.getIDColumn());

    	value = dbRows.getValue(ABTestStatesTable.getAssetTypeColumn());
    	if (value != null) {
    		testInfo.setAssetType(value);
    	}

    	value = dbRows.getValue(ABTestStatesTable.getAssetIDColumn());
    	if (value != null) {
    		// The asset id is parsed to a long, while the version stays a string.
    		testInfo.setAssetId(Long.parseLong(value));
    	}

    	value = dbRows.getValue(ABTestStatesTable.getAssetVersionColumn());
    	if (value != null) {
    		testInfo.setAssetVersion(value);
    	}

    	value = dbRows.getValue(ABTestStatesTable.getAssetNameColumn());
    	if ( value != null ) {
    		testInfo.setAssetName(value);
    	}

    	value = dbRows.getValue(ABTestStatesTable.getTestStateColumn());
    	if (value != null) {
    		testInfo.setState(value);
    	}

		value = dbRows.getValue(ABTestStatesTable.getTestStartDateColumn());
		if (value != null && value.trim().length() != 0) {
			testInfo.setStartDate( Util.parseJdbcDate(value.trim()) );
		}

		value = dbRows.getValue(ABTestStatesTable.getTestEndDateColumn());
		if (value != null && value.trim().length() != 0) {
			testInfo.setEndDate( Util.parseJdbcDate(value.trim()) );
		}

    	return testInfo;
    }
}
