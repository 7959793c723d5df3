/*
 * Maps export-set rows in the OCEMapping table. The constructor checks once whether SystemInfo
 * lists the table and, if not, creates it through install. store, add, update and delete each
 * build an FTValList command keyed by ftcmd and pass it to callCatalogManager, taking values from
 * ExportSetBean getters. The getBy methods run parameterised SELECTs through querySQL and return
 * raw IList rows. delete never removes a row: it marks the status column, and every read filters
 * on that column.
 */
package oracle.ralbevex.api.ext.cec;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class ExportSet extends BaseTable {

	public static final String INTEGRATIONTABLENAME = "OCEMapping";

	public static final String idField = "id";
	public static final String assettypeField = "assettype";
	public static final String subtypeField = "subtype";
	public static final String statusField = "status";
	public static final String contentTypeField = "ocecontenttype";
	public static final String sitesField = "pubid";
	public static final String jsonField = "ocejson";
	public static final String createdDateField = "created";
	public static final String updatedDateField = "updated";
	public static final String createdbyField = "createdby";
	public static final String modifiedbyField = "modifiedby";
	public static final String localeField = "locale";
	public static final String prefixField = "prefix";
	public static final String subtypeJsonField = "wcsjson";
	public static final String cecIdField = "cecid";

	/**
	 * Status values: delete writes DISABLED. getById and the getByAssetType family exclude it with
	 * status != 0, while getByPubId requires exactly 1, so a row holding any other status string
	 * appears in the former but not the latter. By SQL comparison rules, rows with a NULL status
	 * match neither filter.
	 */
	public static final Integer ENABLED = 1;
	public static final Integer DISABLED = 0;

	// Whether the table exists; looked up only once
	private static volatile Boolean tbleExist;

	static public String getIDColumn() {
		return idField;
	}

	static public String getAssettypeIdColumn() {
		return assettypeField;
	}

	static public String getSubtypeColumn() {
		return subtypeField;
	}

	static public String getStatusColumn() {
		return statusField;
	}

	static public String getContenttypeColumn() {
		return contentTypeField;
	}

	static public String getCreatedDateColumn() {
		return createdDateField;
	}

	static public String getUpdatedDateColumn() {
		return updatedDateField;
	}

	static public String getLocaleColumn() {
		return localeField;
	}

	static public String getSitesColumn() {
		return sitesField;
	}

	static public String getPrefixColumn() {
		return prefixField;
	}

	static public String getJsonColumn() {
		return jsonField;
	}

	static public String getCreatedColumn() {
		return createdbyField;
	}

	/**
	 * Only a construction that finds tbleExist null runs the SystemInfo check and createTbl; later
	 * instances skip both. A failure while creating the table is logged, not thrown, so it does
	 * not stop construction.
	 */
	public ExportSet(ICS ics) {
		super(ics, INTEGRATIONTABLENAME);
		
		if(tbleExist==null){
		
        // Must be assigned before createTbl, which unboxes this field to decide whether to
        // install.
        tbleExist = isTableExist();
		
		try {
			createTbl();
		} catch (Exception e) {
			ExportSetConfig.log.error(" Error creating the table "
					+ INTEGRATIONTABLENAME, e);
		}
		}

	}

	/**
	 * Installs with the fixed ACL list Browser,Visitor,xceladmin, and only when the cached flag
	 * says the table is absent.
	 */
	protected void createTbl() throws Exception {

		boolean tableExists = tbleExist;
		if (!tableExists) {
			install("Browser,Visitor,xceladmin");
		}

	}

	/**
	 * Unlike deinstall, this queries SystemInfo again and sends deletetable only if the table is
	 * registered, so on a missing table it does nothing.
	 */
	protected void deleteTbl() throws Exception {

		boolean tableExists = isTableExist();
		if (tableExists) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", getTableName());

			callCatalogManager(lst);

		}

	}

	/**
	 * True when SystemInfo has at least one row whose tblname equals this table's name; a null
	 * result list counts as absent.
	 */
	protected boolean isTableExist() {
		boolean ret = false;

		// Generate the SQL to see is the table exist
		String tableExistSQL = "SELECT * from SystemInfo  where tblname='"
				+ getTableName() + "'";

		PreparedStmt stmt = new PreparedStmt(tableExistSQL,
				Collections.singletonList("SystemInfo"));

		StatementParam param = stmt.newParam();

		IList l = this.getICS().SQL(stmt, param, true);

		if (null != l) {
			if (l.hasData()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Sends one createtable command that describes fourteen columns as colnameN/colvalueN pairs,
	 * with N from 0 to 13. Each type string comes from the cc.varchar, cc.null or cc.datetime
	 * property plus a nullability suffix. For example, if cc.varchar is VARCHAR and cc.null is
	 * NULL, colvalue1 becomes VARCHAR(64) NULL and colvalue0 becomes VARCHAR(32) NOT NULL.
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		String primaryKey = XcelProperties.getProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		list.setValString("ftcmd", "createtable");

		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String idType = "BIGINT";
		String assettypeType = varcharValue + "(32)";
		String subtypeType = varcharValue + "(64)";
		String cecContenttype = varcharValue + "(128)";
		String sitesType = varcharValue + "(500)";
		String createdByType = varcharValue + "(64)";
		String configType = varcharValue + "(255)";
		String versionType = "INTEGER";
		String propType = varcharValue + "(4000)";
		String prefixType = varcharValue + "(15)";

		// Keep the indices paired: colnameN names the column and colvalueN gives its type for the
		// same N.
		list.setValString("colname0", assettypeField);
		list.setValString("colvalue0", assettypeType + notNullDescriptor); // varchar(32)

		list.setValString("colname1", subtypeField);
		list.setValString("colvalue1", subtypeType + nullDescriptor);

		list.setValString("colname2", contentTypeField);
		list.setValString("colvalue2", subtypeType + notNullDescriptor);

		list.setValString("colname3", jsonField);
		list.setValString("colvalue3", propType + notNullDescriptor);

		list.setValString("colname4", prefixField);
		list.setValString("colvalue4", propType + nullDescriptor);

		list.setValString("colname5", localeField);
		list.setValString("colvalue5", versionType + nullDescriptor);

		// Both timestamp columns are NOT NULL, which is why store and add always send created and
		// updated.
		list.setValString("colname6", createdDateField);
		list.setValString("colvalue6", XcelProperties.getProperty(getICS(),
				"cc.datetime") + notNullDescriptor);

		list.setValString("colname7", updatedDateField);
		list.setValString("colvalue7", XcelProperties.getProperty(getICS(),
				"cc.datetime") + notNullDescriptor);

		list.setValString("colname8", createdbyField);
		list.setValString("colvalue8", createdByType + notNullDescriptor);

		list.setValString("colname9", modifiedbyField);
		list.setValString("colvalue9", createdByType + nullDescriptor);

		list.setValString("colname10", statusField);
		list.setValString("colvalue10", configType + nullDescriptor);

		list.setValString("colname11", sitesField);
		list.setValString("colvalue11", idType + nullDescriptor);
		
		list.setValString("colname12", subtypeJsonField);
		list.setValString("colvalue12", propType + notNullDescriptor);
		
		list.setValString("colname13", cecIdField);
		list.setValString("colvalue13", cecContenttype + notNullDescriptor);

		callCatalogManager(list);
	}

	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Upsert: a positive id updates that row, and a null, zero or negative id inserts a new one
	 * without returning its id, unlike add. Optional text columns are sent only when
	 * Utilities.goodString accepts them, so empty values are left out of the command.
	 */
	public void store(ExportSetBean bean) throws AssetException {
		FTValList list = new FTValList();
		if (bean.getId() != null && bean.getId() > 0L) {
			list.setValString("ftcmd", "updaterow");
			list.setValString(getIDColumn(), String.valueOf(bean.getId()));
		} else {
			list.setValString("ftcmd", "addrow");
		}
		list.setValString("tablename", getTableName());
		list.setValString(assettypeField, bean.getAssetType());
		list.setValString(subtypeField, bean.getSubType());
		list.setValString(contentTypeField, bean.getCecContentType());
		list.setValString(jsonField, bean.getJson());
		// String.valueOf on the Long sends the text "null" when the bean has no pubid.
		list.setValString(sitesField, String.valueOf(bean.getPubid()));
		if (Utilities.goodString(bean.getCreatedby())) {
			list.setValString(createdbyField, bean.getCreatedby());
		}
		if (Utilities.goodString(bean.getModifiedby())) {
			list.setValString(modifiedbyField, bean.getModifiedby());
		}
		if (Utilities.goodString(bean.getStatus())) {
			list.setValString(statusField, bean.getStatus());
		}
		if (Utilities.goodString(bean.getPrefix())) {
			list.setValString(prefixField, bean.getPrefix());
		}
		if (Utilities.goodString(bean.getLocale())) {
			list.setValString(localeField, bean.getLocale());
		}
		// Keeps the bean's created date when present so rewriting a row keeps its creation time;
		// otherwise it uses the current time.
		if (bean.getCreated() == null) {
			String now = Util.formatJdbcDate(new Date());
			list.setValString(getCreatedDateColumn(), now);
		} else {
			String now = Util.formatJdbcDate(bean.getCreated());
			list.setValString(getCreatedDateColumn(), now);
		}
		
		// updated is always the time of this call, whatever bean.getUpdated holds.
		String now = Util.formatJdbcDate(new Date());
		list.setValString(updatedDateField, now);
		list.setValString(subtypeJsonField, bean.getSubtypeJson());
		list.setValString(cecIdField, bean.getCecId());

		callCatalogManager(list);
	}

	/**
	 * Always inserts, ignoring the bean's id and created date, and stamps created and updated with
	 * one shared timestamp. It returns the newid variable read after the catalog call;
	 * Long.valueOf throws NumberFormatException if that variable is unset or not numeric.
	 */
	public Long add(ExportSetBean exportSetBean)
			throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(assettypeField, exportSetBean.getAssetType());
		list.setValString(subtypeField, exportSetBean.getSubType());
		list.setValString(jsonField, exportSetBean.getJson());
		list.setValString(contentTypeField, exportSetBean.getCecContentType());
		if (Utilities.goodString(exportSetBean.getCreatedby())) {
			list.setValString(createdbyField, exportSetBean.getCreatedby());
		}
		if (Utilities.goodString(exportSetBean.getModifiedby())) {
			list.setValString(modifiedbyField, exportSetBean.getModifiedby());
		}
		if (Utilities.goodString(exportSetBean.getStatus())) {
			list.setValString(statusField, exportSetBean.getStatus());
		}
		if (Utilities.goodString(exportSetBean.getPrefix())) {
			list.setValString(prefixField, exportSetBean.getPrefix());
		}
		if (Utilities.goodString(exportSetBean.getLocale())) {
			list.setValString(localeField, exportSetBean.getLocale());
		}
		String date = Util.formatJdbcDate(new Date());
		list.setValString(createdDateField, date);
		list.setValString(updatedDateField, date);
		list.setValString(sitesField, String.valueOf(exportSetBean.getPubid()));
		list.setValString(subtypeJsonField, exportSetBean.getSubtypeJson());
		list.setValString(cecIdField, exportSetBean.getCecId());
		callCatalogManager(list);
		return Long.valueOf(getICS().GetVar("newid"));
	}

	/**
	 * Rewrites json, content type, subtype JSON and the updated time, plus modifiedby, status,
	 * prefix and locale when they are usable. Asset type, subtype, site, creator, created date and
	 * cecid are not sent. The id must be non-null, because Long.toString unboxes it.
	 */
	public void update(ExportSetBean exportSetBean)
			throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterow");
		list.setValString(getIDColumn(), Long.toString(exportSetBean.getId()));
		list.setValString("tablename", getTableName());
		list.setValString(jsonField, exportSetBean.getJson());
		list.setValString(contentTypeField, exportSetBean.getCecContentType());
		if (Utilities.goodString(exportSetBean.getModifiedby())) {
			list.setValString(modifiedbyField, exportSetBean.getModifiedby());
		}
		if (Utilities.goodString(exportSetBean.getStatus())) {
			list.setValString(statusField, exportSetBean.getStatus());
		}
		if (Utilities.goodString(exportSetBean.getPrefix())) {
			list.setValString(prefixField, exportSetBean.getPrefix());
		}
		if (Utilities.goodString(exportSetBean.getLocale())) {
			list.setValString(localeField, exportSetBean.getLocale());
		}
		list.setValString(updatedDateField, Util.formatJdbcDate(new Date()));
		list.setValString(subtypeJsonField, exportSetBean.getSubtypeJson());

		callCatalogManager(list);
	}

	/**
	 * Soft delete: sets status to DISABLED and refreshes updated while keeping the row, so every
	 * getBy query then skips it. A null id throws NullPointerException on unboxing.
	 */
	public void delete(Long id) throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterow");
		list.setValString(getIDColumn(), Long.toString(id));
		list.setValString("tablename", getTableName());
		list.setValInt(getStatusColumn(), DISABLED);
		list.setValString(getIDColumn(), String.valueOf(id));
		list.setValString(updatedDateField, Util.formatJdbcDate(new Date()));
		callCatalogManager(list);
	}

	/**
	 * Returns the row with this id unless it is disabled; setElement registers the id column for
	 * placeholder 0, and setLong unboxes id.
	 */
	public IList getById(Long id) {

		String query = "SELECT * FROM " + getTableName() + " WHERE " + idField
				+ "=? AND " + statusField + "!=" + DISABLED;
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
		stmt.setElement(0, getTableName(), getIDColumn());

		StatementParam param = stmt.newParam();
		param.setLong(0, id);

		return querySQL(stmt, param, true);

	}

	/**
	 * Chooses the query by the filters given. With no usable subtype and no pubId it falls back to
	 * getByAssetType, with no pubId alone to getByAssetTypeSubType, and otherwise it matches all
	 * three columns. For example, ("Article", "", null) runs getByAssetType("Article"). A
	 * non-numeric pubId makes Long.parseLong throw NumberFormatException.
	 */
	public IList getByAssetTypeSubTypeAndPubId(String assetType, String subtype,
			String pubId) {

		if (!Utilities.goodString(subtype) && pubId == null) {
			return getByAssetType(assetType);
		} else if (pubId == null) {
			return getByAssetTypeSubType(assetType, subtype);
		}

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ assettypeField + "=? AND " + subtypeField + "=? AND "
				+ sitesField + "=? AND " + statusField + "!=" + DISABLED;
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
		stmt.setElement(0, getTableName(), getAssettypeIdColumn());
		stmt.setElement(1, getTableName(), getSubtypeColumn());
		stmt.setElement(2, getTableName(), getSitesColumn());

		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setString(1, subtype);
		param.setLong(2, Long.parseLong(pubId));

		return querySQL(stmt, param, true);

	}

	/**
	 * Matches asset type and subtype across all sites, skipping disabled rows.
	 */
	public IList getByAssetTypeSubType(String assetType, String subtype) {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ assettypeField + "=? AND " + subtypeField + "=? AND "
				+ statusField + "!=" + DISABLED;
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
		stmt.setElement(0, getTableName(), getAssettypeIdColumn());
		stmt.setElement(1, getTableName(), getSubtypeColumn());

		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setString(1, subtype);

		return querySQL(stmt, param, true);

	}

	/**
	 * Matches asset type alone, so rows for every subtype and site are returned.
	 */
	public IList getByAssetType(String assetType) {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ assettypeField + "=? AND " + statusField + "!=" + DISABLED;
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
		stmt.setElement(0, getTableName(), getAssettypeIdColumn());

		StatementParam param = stmt.newParam();
		param.setString(0, assetType);

		return querySQL(stmt, param, true);

	}

	/**
	 * A pubId of "0" lists enabled rows across all sites and is the only branch that can sort; any
	 * other value filters on that site. A null or non-numeric pubId reaches Long.parseLong and
	 * throws NumberFormatException.
	 */
	public IList getByPubId(String pubId, String sortBy, String order) throws NoSuchFieldException, AssetException {

		String query = "";
		if ("0".equals(pubId)) {
			// Sort column and direction go into the SQL text, so only plain identifiers and ASC/DESC are accepted
			if (sortBy != null && order != null && sortBy.matches("\\w+")
					&& ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order))) {
				// Example: sortBy "updated" with order "DESC" yields "... WHERE status=1 order by
				// updated DESC", while sortBy "updated desc" fails \w+ and falls to the unsorted
				// query.
				query = "SELECT * FROM " + getTableName() + " WHERE "
						+ statusField + "=1 order by " + sortBy + " " + order;
			} else {
				query = "SELECT * FROM " + getTableName() + " WHERE "
						+ statusField + "=1";
			}
			return querySQL(query, true);
		}
		query = "SELECT * FROM " + getTableName() + " WHERE " + sitesField
				+ "= ? AND " + statusField + "=1";
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
		stmt.setElement(0, getTableName(), getSitesColumn());
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(pubId));

		return querySQL(stmt, param, true);

	}
}
