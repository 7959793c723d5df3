/*
 * Manages the OCEItems table through callCatalogManager and SQL queries. The table records, for
 * each exported asset, its type, subtype, asset id, cec type, cec id, publication id and creation
 * time. The first instance per class load checks SystemInfo for the table and creates it through
 * install if it is absent. Writes are FTValList requests with an ftcmd such as createtable,
 * addrow, deleterow or deletetable. Reads build PreparedStmt queries and return the raw IList, and
 * add reads the generated row id back from the ICS variable newid.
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

public class ExportSetItems extends BaseTable {

	/**
	 * The column constants are used as colname values in install, as value keys in add and in the
	 * query texts, so renaming one changes all three at once.
	 */
	public static final String INTEGRATIONTABLENAME = "OCEItems";
	public static final String idField = "id";
	public static final String assettypeField = "assettype";
	public static final String subtypeField = "subtype";
	public static final String assetIdField = "assetid";
	public static final String pubidField = "pubid";
	public static final String cecIdField = "cecid";
	public static final String createdDateField = "created";
	public static final String cectypeField = "cectype";

	/**
	 * The shared flag is checked only while it is still null, so only the first instance per class
	 * load queries SystemInfo and may try to create the table. A failed create is logged rather
	 * than thrown, and the flag keeps the result of the check.
	 */
	public ExportSetItems(ICS ics) {
		super(ics, INTEGRATIONTABLENAME);
		if (tbleExist == null) {
			tbleExist = isTableExist();

			try {
				createTbl();
			} catch (Exception e) {

				ExportSetConfig.log.error(" Error creating the table "
						+ INTEGRATIONTABLENAME, e);
			}
		}
	}

	public static String getIDColumn() {
		return idField;
	}

	public static String getAssettypeIdColumn() {
		return assettypeField;
	}

	public static String getSubtypeColumn() {
		return subtypeField;
	}

	public static String getAssetIdColumn() {
		return assetIdField;
	}

	public static String getCreatedDateColumn() {
		return createdDateField;
	}

	public static String getCectypeColumn() {
		return cectypeField;
	}

	public static String getPubidColumn() {
		return pubidField;
	}

	public static String getCecIdColumn() {
		return cecIdField;
	}

	/**
	 * Shared by all instances. Null means not yet checked; afterwards it holds the first
	 * SystemInfo result, and install never changes it.
	 */
	private static volatile Boolean tbleExist = null;

	/**
	 * Unboxes the shared flag, so it depends on the constructor having set it first; while the
	 * flag is still null this throws NullPointerException.
	 */
	protected void createTbl() throws Exception {

		if (!tbleExist)
			install("Browser,Visitor,xceladmin");
	}

	/**
	 * Checks SystemInfo again instead of the cached flag, so deletetable is sent only when the
	 * table is currently registered.
	 */
	protected void deleteTbl() throws Exception {

		if (isTableExist()) {

			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", getTableName());
			callCatalogManager(lst);

		}

	}

	/**
	 * The table counts as existing when SystemInfo returns at least one row for its name; a null
	 * result or an empty list gives false.
	 */
	protected boolean isTableExist() {
		boolean ret = false;
		String tableExistSQL = "SELECT * from SystemInfo  where tblname='"
				+ getTableName() + "'";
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
	 * Builds a createtable request whose columns are numbered colname0/colvalue0 upward. Each
	 * colvalue is a type plus either the cc.null descriptor or NOT NULL. The varchar type name
	 * comes from cc.varchar and the date type from cc.datetime, so the DDL depends on those
	 * properties; assettype, for example, becomes the cc.varchar value followed by "(32) NOT
	 * NULL".
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		String primaryValue = XcelProperties.getProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " " + "NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String idType = "BIGINT";
		String assettypeType = varcharValue + "(32)";
		String subtypeType = varcharValue + "(64)";
		String configType = varcharValue + "(255)";
		String propType = varcharValue + "(4000)";

		// The index rises after each name/value pair, so the created column ends up at index 5.
		int i = 0;
		list.setValString("colname" + i, assettypeField);
		list.setValString("colvalue" + i, assettypeType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, subtypeField);
		list.setValString("colvalue" + i, subtypeType + nullDescriptor);
		i++;

		list.setValString("colname" + i, assetIdField);
		list.setValString("colvalue" + i, subtypeType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, cecIdField);
		list.setValString("colvalue" + i, subtypeType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, cectypeField);
		list.setValString("colvalue" + i, configType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, createdDateField);
		list.setValString("colvalue" + i, XcelProperties.getProperty(getICS(),
				"cc.datetime")
				+ notNullDescriptor);

		callCatalogManager(list);
	}

	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * The created column always gets the current time, and the bean's created value is ignored. A
	 * null pubid is sent as the text "null" by String.valueOf. If newid is unset after the call,
	 * Long.valueOf throws NumberFormatException.
	 */
	public Long add(ExportSetItemBean exportItemBean) throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());

		list.setValString(assettypeField, exportItemBean.getAssetType());
		list.setValString(subtypeField, exportItemBean.getSubType());

		list.setValString(assetIdField, exportItemBean.getAssetId());

		list.setValString(cecIdField, exportItemBean.getCecId());

		list.setValString(cectypeField, exportItemBean.getCecType());

		String dateStr = Util.formatJdbcDate(new Date());
		list.setValString(createdDateField, dateStr);
		list.setValString(pubidField, String.valueOf(exportItemBean.getPubid()));

		callCatalogManager(list);

		return Long.valueOf(getICS().GetVar("newid"));
	}

	public void delete(Long id) throws AssetException {

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deleterow");
		list.setValString("id", Long.toString(id));
		list.setValString("tablename", getTableName());
		list.setValString("id", String.valueOf(id));

		callCatalogManager(list);
	}

	/**
	 * The id is bound as a long parameter, and the IList from querySQL is returned as is; callers
	 * read its columns by the names defined above.
	 */
	public IList getById(Long id) {

		final String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ idField + "=?";

		PreparedStmt stmt = new PreparedStmt(query,
				Arrays.asList(new String[] { getTableName() }));

		stmt.setElement(0, getTableName(), idField);
		StatementParam param = stmt.newParam();
		param.setLong(0, id);

		IList list = querySQL(stmt, param, true);

		return list;
	}

	/**
	 * Filters on asset type and asset id only. setElement ties placeholder 0 to assettype and
	 * placeholder 1 to assetid, matching the order the strings are bound.
	 */
	public IList getByAssetTypeSubTypeAndAssetId(String assetType,
			String assetId) {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ assettypeField + "=? AND " + assetIdField + "=? ";

		PreparedStmt stmt = new PreparedStmt(query,
				Arrays.asList(new String[] { getTableName() }));

		stmt.setElement(0, getTableName(), assettypeField);
		stmt.setElement(1, getTableName(), assetIdField);

		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setString(1, assetId);

		IList list = querySQL(stmt, param, true);

		return list;

	}

	/**
	 * The publication id arrives as text and is parsed to a long before binding, so a null or
	 * non-numeric value throws NumberFormatException before any query runs.
	 */
	public IList getByPubId(String pubId) throws NoSuchFieldException {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ pubidField + "= ?";

		PreparedStmt stmt = new PreparedStmt(query,
				Arrays.asList(new String[] { getTableName() }));
		stmt.setElement(0, getTableName(), pubidField);
		StatementParam param = stmt.newParam();

		param.setLong(0, Long.parseLong(pubId));

		IList list = querySQL(stmt, param, true);

		return list;

	}

}
