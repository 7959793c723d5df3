/*
 * Manages the OCEMappingParent table, whose rows link an owner id to a parent id, with an integer
 * required value and a creation time. The first instance per class load checks SystemInfo and
 * installs the table if it is absent. store chooses between insert and update from the bean id.
 * add always inserts and returns the generated id from the ICS variable newid, and update rewrites
 * owner, parent and required for an existing id. Lookups by id, by owner, or by owner and parent
 * return the raw IList.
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

public class ExportSetParent extends BaseTable {

	public static final String INTEGRATIONTABLENAME = "OCEMappingParent";
	public static final String idField = "id";
	public static final String owneridField = "ownerid";
	public static final String parentidField = "parentid";
	public static final String requiredField = "required";
	public static final String createdDateField = "created";
	public static final Integer ENABLED = 1;
	public static final Integer DISABLED = 0;


	/**
	 * Only the first instance per class load checks SystemInfo and may create the table, because
	 * the shared flag is non-null afterwards. A failed create is logged, not thrown.
	 */
	public ExportSetParent(ICS ics) {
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

	public static String getOwnerIdColumn() {
		return owneridField;
	}

	public static String getParentIdColumn() {
		return parentidField;
	}

	public static String getRequiredColumn() {
		return requiredField;
	}

	public static String getCreatedDateColumn() {
		return createdDateField;
	}



	/**
	 * Shared by all instances. Null means not yet checked; afterwards it holds the first
	 * SystemInfo result, and install never changes it.
	 */
	private static volatile Boolean tbleExist = null;

	/**
	 * Unboxes the shared flag, so it must run after the constructor has set it; a null flag throws
	 * NullPointerException.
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
	 * True only when SystemInfo returns at least one row whose tblname equals this table name.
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
	 * Declares ownerid and parentid as BIGINT NOT NULL, required as a nullable INTEGER using the
	 * cc.null descriptor, and created as the cc.datetime type NOT NULL. The numbering runs from 0,
	 * so created is sent as colname3/colvalue3.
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
		String versionType = "INTEGER";
		String propType = varcharValue + "(4000)";
		String prefixType = varcharValue + "(15)";

		// Each pair is sent under the current index, which rises afterwards, so the pairs stay
		// contiguous for the catalog manager.
		int i = 0;
		list.setValString("colname" + i, owneridField);
		list.setValString("colvalue" + i, idType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, parentidField);
		list.setValString("colvalue" + i, idType + notNullDescriptor);
		i++;

		list.setValString("colname" + i, requiredField);
		list.setValString("colvalue" + i, versionType + nullDescriptor);
		i++;

		list.setValString("colname" + i, createdDateField);
		list.setValString("colvalue" + i, XcelProperties.getProperty(getICS(),
				"cc.datetime")
				+ notNullDescriptor);

		callCatalogManager(list);
	}

	/**
	 * Unlike deleteTbl, this sends deletetable without first checking SystemInfo.
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Picks the command from the bean id. A positive id such as 42 sends updaterow with id 42,
	 * while zero or below sends addrow. The created column is written in both cases, from the
	 * bean's date or from the current time when that date is null, so an update also overwrites
	 * the stored creation time. No new id is returned here.
	 */
	public void store(ExportSetParentBean bean) throws AssetException {
		FTValList list = new FTValList();

		if (bean.getId() > 0) {
			list.setValString("ftcmd", "updaterow");
			list.setValString(idField, String.valueOf(bean.getId()));

		} else {
			list.setValString("ftcmd", "addrow");

		}
		list.setValString("tablename", getTableName());
		list.setValString(owneridField, String.valueOf(bean.getOwnerId()));
		list.setValString(parentidField, String.valueOf(bean.getParentId()));
		list.setValString(requiredField, String.valueOf(bean.getRequired()));
		if (bean.getCreated() == null) {
			String now = Util.formatJdbcDate(new Date());
			list.setValString(getCreatedDateColumn(), now);
		} else {
			String now = Util.formatJdbcDate(bean.getCreated());
			list.setValString(getCreatedDateColumn(), now);
		}

		callCatalogManager(list);
	}

	/**
	 * Always inserts and always stamps the current time, ignoring the bean's id and created
	 * values. The new row id is read from newid, and Long.valueOf throws NumberFormatException if
	 * that variable is unset.
	 */
	public Long add(ExportSetParentBean exportSetBean) throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(owneridField,
				String.valueOf(exportSetBean.getOwnerId()));

		list.setValString(parentidField,
				String.valueOf(exportSetBean.getParentId()));

		list.setValString(requiredField,
				String.valueOf(exportSetBean.getRequired()));

		String dateStr = Util.formatJdbcDate(new Date());
		list.setValString(createdDateField, dateStr);
		callCatalogManager(list);

		return Long.valueOf(getICS().GetVar("newid"));
	}

	/**
	 * Sends updaterow keyed on the bean id and rewrites owner, parent and required but not
	 * created, so the stored creation time is kept.
	 */
	public void update(ExportSetParentBean exportSetBean, String properties)
			throws AssetException {

		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterow");
		list.setValString(idField, Long.toString(exportSetBean.getId()));
		list.setValString("tablename", getTableName());

		list.setValString(owneridField,
				String.valueOf(exportSetBean.getOwnerId()));

		list.setValString(parentidField,
				String.valueOf(exportSetBean.getParentId()));

		list.setValString(requiredField,
				String.valueOf(exportSetBean.getRequired()));

		callCatalogManager(list);

	}

	/**
	 * Removes the row with the given id by sending deleterow with the id as text.
	 */
	public void delete(Long id) throws AssetException {

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deleterow");
		list.setValString("id", Long.toString(id));
		list.setValString("tablename", getTableName());

		callCatalogManager(list);
	}

	/**
	 * Binds the id as a long at placeholder 0 and returns the querySQL result unchanged.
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
	 * Returns every row for one owner, so the list can hold several parents.
	 */
	public IList getByOwnerId(Long ownerId) throws NoSuchFieldException {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ owneridField + "= ?";

		PreparedStmt stmt = new PreparedStmt(query,
				Arrays.asList(new String[] { getTableName() }));
		stmt.setElement(0, getTableName(), owneridField);
		StatementParam param = stmt.newParam();

		param.setLong(0, ownerId);

		IList list = querySQL(stmt, param, true);
		return list;

	}

	/**
	 * Binds the owner at placeholder 0 and the parent at placeholder 1, in the same order as the
	 * setElement calls. Unlike the other lookups, it passes false as the last querySQL argument.
	 */
	public IList getByOwnerIdAndParentId(Long ownerId, Long parentId)
			throws NoSuchFieldException {

		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ owneridField + "= ? and " + parentidField + "=?";

		PreparedStmt stmt = new PreparedStmt(query,
				Arrays.asList(new String[] { getTableName() }));
		stmt.setElement(0, getTableName(), owneridField);
		stmt.setElement(1, getTableName(), parentidField);
		StatementParam param = stmt.newParam();

		param.setLong(0, ownerId);
		param.setLong(1, parentId);

		IList list = querySQL(stmt, param, false);

		return list;

	}

}
