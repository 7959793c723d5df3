/*
 * Manages one catalog table of publish records, where each row holds a session id, file name,
 * uploaded data, creation time, destination and publisher. The first instance created checks
 * SystemInfo for the table and, if it is absent, creates it through install. The result is kept in
 * the static tbleExist flag, so later instances skip both steps. Rows are written by add, which
 * sends an addrow command to the catalog manager and reads the generated key back from the ICS
 * variable newid. Rows are read as IList results through getById or getALL.
 */
package oracle.ralbevex.api.ext.cec;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class ExportSetPublish extends BaseTable {

	public static final String INTEGRATIONTABLENAME = "OCEMappingPublish";

	/*--- Field names ---*/
	public static final String idField = "id";
	public static final String sessionIdField = "sessionid";
	public static final String filenameField = "filename";
	public static final String dataField = "urldata";
	public static final String createdDateField = "created";
	public static final String destinationField = "destination";
	public static final String publishedByField = "publishedby";
	/**
	 * Shared by every instance of this class; null means the existence check has not run yet. It
	 * is never updated after install, so it records what the first check saw.
	 */
	private static volatile Boolean tbleExist;

	public ExportSetPublish(ICS ics) {
		super(ics, INTEGRATIONTABLENAME);
		if (tbleExist == null) {
			// The flag must be assigned before createTbl runs, because createTbl unboxes it and
			// would throw a NullPointerException on null.
			tbleExist = isTableExist();
			try {
				createTbl();
			} catch (Exception e) {
				// A creation failure is only logged, so the constructor still returns. The flag is
				// already set, so later instances never retry creation.
				ExportSetConfig.log.error(" Error creating the table "
						+ INTEGRATIONTABLENAME, e);
			}
		}
	}

	/*---Column names ---*/
	public static String getIDColumn() {
		return idField;
	}

	public static String getsessionIdColumn() {
		return sessionIdField;
	}

	public static String getFilenameColumn() {
		return filenameField;
	}

	public static String getCreatedDateColumn() {
		return createdDateField;
	}

	public static String getDataColumn() {
		return dataField;
	}

	public static String getDestinationColumn() {
		return destinationField;
	}

	public static String getPublishedByColumn() {
		return publishedByField;
	}

	
	protected void createTbl() throws Exception {
		// Relies on the constructor having set tbleExist; install runs only when the cached check
		// found no SystemInfo row.
		if (!tbleExist) {
			install("Browser,Visitor,xceladmin");
		}

	}

	protected void deleteTbl() throws Exception {
		// Queries SystemInfo afresh rather than trusting the cached flag, so the command is sent
		// only when the table is currently registered.
		boolean tableExists = isTableExist();
		if (tableExists) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", getTableName());
			
			callCatalogManager(lst);
		}
	}

	protected boolean isTableExist() {
		boolean ret = false;
		// SystemInfo lists registered tables by name in tblname; any returned row counts as
		// existing, and a null or empty result gives false.
		String tableExistSQL = "SELECT * from " + "SystemInfo" + "  where "
				+ "tblname" + "='" + getTableName() + "'";
		PreparedStmt stmt = new PreparedStmt(tableExistSQL,
				Collections.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		IList result = getICS().SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Builds a createtable command whose columns go in as numbered colnameN/colvalueN pairs. The
	 * index starts at 0 and is incremented before each later pair, so the six columns use indexes
	 * 0 to 5. The id column is not listed here; add reads the generated key back from newid.
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();
		String optionalNullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		// The varchar type name comes from cc.varchar and gets a length appended; with a value of
		// VARCHAR, sessionIdType becomes "VARCHAR(32)".
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		String numericValueForPrimaryKey = XcelProperties.getProperty(getICS(),
				"cc.primary");
		String sharedWCDir = XcelProperties.getProperty(getICS(),
				"wcsites.shared");

		String NULL = " " + optionalNullValue;
		String SDNULL = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		// The upload directory is under the shared directory; a shared value of /shared gives
		// /shared/Storage/OCEMappingPublish.
		list.setValString(
				"uploadDir", sharedWCDir + "/Storage/" + INTEGRATIONTABLENAME);
		String numericType = "BIGINT";
		String sessionIdType = varcharValue + "(32)";
		String subtypeType = varcharValue + "(64)";
		String createdByType = varcharValue + "(64)";
		String configType = varcharValue + "(255)";
		String versionType = "INTEGER";
		String propType = varcharValue + "(4000)";
		String destinationColumnType = varcharValue + "(255)";
		String publishedByColumnType = varcharValue + "(64)";
		int index = 0;

		// Every column here is declared NOT NULL through SDNULL, so add must supply all six values
		// for the row to be accepted.
		list.setValString("colname" + index, sessionIdField);
		list.setValString("colvalue" + index,
				sessionIdType + SDNULL);

		index++;
		list.setValString("colname" + index, filenameField);
		list.setValString("colvalue" + index, subtypeType + SDNULL);

		index++;
		list.setValString("colname" + index, dataField);
		list.setValString("colvalue" + index, configType + SDNULL);

		index++;
		list.setValString("colname" + index, createdDateField);
		// The datetime type name is read from the cc.datetime property rather than fixed, matching
		// the string that Util.formatJdbcDate produces in add.
		list.setValString("colvalue" + index,
				XcelProperties.getProperty(getICS(), "cc.datetime") + SDNULL);

		index++;
		list.setValString("colname" + index, destinationField);
		list.setValString("colvalue" + index,
				destinationColumnType + SDNULL);

		index++;
		list.setValString("colname" + index, publishedByField);
		list.setValString("colvalue" + index,
				publishedByColumnType + SDNULL);

		callCatalogManager(list);
	}

	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Inserts one row and returns its generated id. The created column is always set to the
	 * current time, whatever the bean holds.
	 */
	public Long add(ExportSetPublishBean exportSetBean) throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(sessionIdField, exportSetBean.getSessionId());
		list.setValString(filenameField, exportSetBean.getFilename());
		String dateStr = Util.formatJdbcDate(new Date());
		list.setValString(createdDateField, dateStr);
		// The data is passed with setVal, not setValString, so it is handed over as an object. The
		// companion urldata_file key names it with a generated id plus ".zip".
		list.setVal(dataField, exportSetBean.getData());
		list.setValString(
				dataField + "_file",
				getICS().genID(false) +".zip");
		list.setValString(destinationField, exportSetBean.getDestination());
		list.setValString(publishedByField, exportSetBean.getPublishedBy());

		callCatalogManager(list);
		// The catalog manager sets newid after the addrow. Long.valueOf throws
		// NumberFormatException if that variable is missing or not numeric.
		String autoId = getICS().GetVar("newid");
		return Long.valueOf(autoId);
	}

	public void update(ExportSetPublishBean exportSetBean) throws AssetException {
		FTValList list = new FTValList();
	}

	public void delete(Long id) throws AssetException {
		FTValList list = new FTValList();

	}
	public IList getById(Long id) {

		StringBuilder query = new StringBuilder("SELECT").append(" * ")
				.append("FROM").append(" ").append(getTableName()).append(" ")
				.append("WHERE").append(" ").append(idField).append("=? ");

		PreparedStmt stmt = new PreparedStmt(query.toString(),
				Arrays.asList(getTableName()));
		// Ties placeholder 0 to the id column so the driver binds the long with that column's
		// type.
		stmt.setElement(0, getTableName(), idField);
		StatementParam param = stmt.newParam();
		param.setLong(0, id);
		// Returns an IList that has no data when no row has this id.
		return querySQL(stmt, param, true);
	}
	public IList getALL(String targetId) throws NoSuchFieldException {

		// There is no WHERE clause, so every row of the table is returned in one result.
		StringBuilder query = new StringBuilder("SELECT").append(" * ")
				.append("FROM").append(" ").append(getTableName());

		PreparedStmt stmt = new PreparedStmt(query.toString(),
				Arrays.asList(getTableName()));
		StatementParam param = stmt.newParam();
		return querySQL(stmt, param, true);
	}
}
