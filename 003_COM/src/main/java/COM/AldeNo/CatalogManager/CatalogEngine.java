/*
 * Does the catalog manager's table commands for one request: it makes the table object for a
 * catalog (by name for the engine's own catalogs, else by the kind SystemInfo records), checks the
 * user's privileges on it through the AccessEngine, and adds, updates, deletes and selects rows,
 * creates, alters, renames and drops tables, from the request's variables: tablename, the column
 * values (with a 0-based suffix for the ...rows commands), tablekey/tablekeyvalue for the row a
 * command works on, colnameN/colvalueN for column definitions. getStatus tells how the last
 * command went, getTable which table it used.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Access.SystemUserAttr;
import COM.AldeNo.Access.ftACL;
import COM.AldeNo.Access.ftUsers;
import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.CS.IList;
import COM.AldeNo.Common.FResultCacher;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ForeignTable;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.ContentServer.ObjectCatalog;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Tree.TreeTable;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CatalogEngine
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	private final ftAppLogic app;
	private final AccessEngine accEngine;
	private ftDBTable mTable = null;
	private ftStatusCode status = null;

	public CatalogEngine(ftAppLogic app, AccessEngine accEngine)
	{
		this.app = app;
		this.accEngine = accEngine;
	}

	/**
	 * The system catalogs whose table classes define their own columns.
	 */
	private static final List SYSTEM_CATALOGS = Arrays.asList(new String[] {ftMessage.sysUserAttr, ftMessage.sysEvent,
			ftMessage.sysSQL, ftMessage.revTrackInfo, ftMessage.sysItemCache, ftMessage.sysPageCache, ftMessage.sysSatellite});

	/**
	 * Columns (name, definition pairs) of the system catalogs that InitializeSystem creates with no
	 * table class: SystemSeedAccess as ftMessage names its columns, SystemLocaleString as CS and the
	 * Translator read and write it; no code reads the others yet, so they hold a name and a value.
	 */
	private static final Map SYSTEM_COLUMNS = new java.util.HashMap();
	static {
		String[] nameValue = {"name", "VARCHAR(255) NOT NULL PRIMARY KEY", "value", "VARCHAR(2000)"};
		SYSTEM_COLUMNS.put(ftMessage.sysSeedAccess, new String[] {ftMessage.sysSeedAccessClass, "VARCHAR(255) NOT NULL PRIMARY KEY", ftMessage.sysSeedAccessAcl, "VARCHAR(255)"});
		SYSTEM_COLUMNS.put(ftMessage.sysLocaleString, new String[] {"name", "VARCHAR(255) NOT NULL", "locale", "VARCHAR(16) NOT NULL", "value", "VARCHAR(2000)"});
		for (String s : new String[] {ftMessage.sysGenId, ftMessage.sysLocalAlias, ftMessage.sysRemoteAlias, ftMessage.sysTransforms})
			SYSTEM_COLUMNS.put(s, nameValue);
	}

	/**
	 * @return the table object of the catalog, read from the database (not grabbed if there is no
	 *         such table)
	 */
	public ftDBTable uncachedNewTable(String sName)
	{
		if (!ftUtil.goodString(sName))
			return null;
		ftDBTable t;
		if (ftMessage.sysACL.equals(sName))
			t = ftACL.getACLManager(app);
		else if ("SystemUsers".equals(sName))
			t = ftUsers.getUserManager(app);
		else if ("SystemInfo".equals(sName))
			t = new ftSysInfo(app);
		else if ("ElementCatalog".equals(sName))
			t = new ElementCatalog(app);
		else if ("SiteCatalog".equals(sName))
			t = new SiteCatalog(app);
		else if (ftMessage.sysUserAttr.equals(sName))
			t = new SystemUserAttr(app);
		else if (ftMessage.sysEvent.equals(sName))
			t = new ftEvent(app);
		else if (ftMessage.sysSQL.equals(sName))
			t = new ftSQL(app);
		else if (ftMessage.revTrackInfo.equals(sName))
			t = new RevisionTrackingInfo(app);
		else if (ftMessage.sysItemCache.equals(sName))
			t = new SysItem(app);
		else if (ftMessage.sysPageCache.equals(sName))
			t = (ftDBTable) AbstractSysPage.getSysPage(app);
		else if (ftMessage.sysSatellite.equals(sName))
			t = new SystemSatellite(app);
		else
			t = newTableOfKind(sName, app.getSysInfo() == null ? ftSysInfo.NOTFOUND : app.getSysInfo().getTableState(sName));
		t.grab();
		return t;
	}

	private ftDBTable newTableOfKind(String sName, int nState)
	{
		switch (nState) {
			case ftSysInfo.OBJECT:
				return new ObjectCatalog(app, sName);
			case ftSysInfo.FOREIGN:
				return new ForeignTable(app, sName);
			case ftSysInfo.TREE:
			case ftSysInfo.TEMPTREE:
				return new TreeTable(app, sName);
			default:
				return new ftDBTable(app, sName);
		}
	}

	/**
	 * @return the table object of the catalog, which becomes the table of the engine
	 */
	public ftDBTable newTable(String sName)
	{
		return mTable = uncachedNewTable(sName);
	}

	/**
	 * @return the table the last command used
	 */
	public ftDBTable getTable()
	{
		return mTable;
	}

	/**
	 * @return how the last command went
	 */
	public ftStatusCode getStatus()
	{
		return status;
	}

	/*
	 * Helpers
	 */
	private boolean fail(String sCmd, int iError, String sReason)
	{
		status = new ftStatusCode(sCmd, iError, sReason);
		app.setError(iError);
		log.debug(sCmd + " failed on " + app.param("tablename") + ": " + sReason);
		return false;
	}

	private boolean ok(String sCmd)
	{
		status = new ftStatusCode(sCmd, 0);
		return true;
	}

	/**
	 * Makes the table of the request's tablename the engine's table.
	 *
	 * @return false (with the status set) if it does not exist
	 */
	private boolean table(String sCmd)
	{
		String sName = app.param("tablename");
		if (!ftUtil.goodString(sName))
			return fail(sCmd, -12, "Missing tablename");
		if (!newTable(sName).isGrabbed())
			return fail(sCmd, -12, "No such catalog " + sName);
		return true;
	}

	private boolean allowed(String sCmd, int iPriv, ftDBTable t)
	{
		if (accEngine == null || accEngine.hasprivs(iPriv, t))
			return true;
		return fail(sCmd, -3, "No access allowed for requested action.");
	}

	/**
	 * @return the request's variables with the suffix (none when null), without it
	 */
	private FTValList values(String sSuffix)
	{
		FTValList lst = new FTValList();
		for (Enumeration e = app.paramKeys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			Object o = app.paramObject(k);
			if (o == null)
				continue;
			if (sSuffix == null)
				put(lst, k, o);
			else if (k.endsWith(sSuffix) && k.length() > sSuffix.length() && mTable.findCol(k.substring(0, k.length() - sSuffix.length())) >= 0)
				put(lst, k.substring(0, k.length() - sSuffix.length()), o);
		}
		return lst;
	}

	/**
	 * Puts a variable's value (text, bytes or FTVAL) into the list.
	 */
	static void put(FTValList lst, String sName, Object o)
	{
		if (o instanceof FTVAL)
			lst.setVal(sName, (FTVAL) o);
		else if (o instanceof byte[])
			lst.setValBLOB(sName, (byte[]) o);
		else
			lst.setValString(sName, o.toString());
	}

	/**
	 * @return true if some column has a value with the suffix
	 */
	private boolean hasRow(int i)
	{
		for (int c = 0; c < mTable.getColumnCount(); c++) {
			if (app.paramObject(mTable.getColName(c) + i) != null)
				return true;
		}
		return false;
	}

	/**
	 * @return the condition picking the row: the key columns (tablekey, else the table's key)
	 *         equal to tablekeyvalue or the row's values of them; null if a key value is missing
	 */
	private ConditionalExpression keyCondition(FTValList row, boolean bUseKeyValue)
	{
		String sKey = app.param("tablekey");
		if (!ftUtil.goodString(sKey))
			sKey = mTable.getKey();
		if (!ftUtil.goodString(sKey))
			return null;
		String sKeyValue = bUseKeyValue ? app.param("tablekeyvalue") : null;
		ConditionalExpression where = new ConditionalExpression();
		for (Iterator it = ftUtil.arguments(new ArrayList(), sKey, ",").iterator(); it.hasNext();) {
			String k = ((String) it.next()).trim();
			String v = sKeyValue != null && sKey.indexOf(',') < 0 ? sKeyValue : row.getValString(k);
			if (v == null)
				return null;
			where.add(new ComparisonCondition(mTable.qualified(k), Operator.EQUAL, v));
		}
		return where;
	}

	private boolean deleteFiles()
	{
		String s = app.param("Delete uploaded file(s)");
		return "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
	}

	/*
	 * Rows
	 */
	private boolean addRow(String sCmd, FTValList row)
	{
		if (mTable.autoKey() && row.getValString(mTable.getKey()) == null) {
			Map oMap = new java.util.HashMap();
			if (!mTable.allocateRow(oMap))
				return fail(sCmd, -100, "Unable to allocate a row");
			for (Iterator it = oMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (mTable.findCol((String) e.getKey()) >= 0)
					row.setValString((String) e.getKey(), (String) e.getValue());
			}
		}
		if (!mTable.insertRow(row))
			return fail(sCmd, -100, "Unable to add a row to " + mTable.getName()
					+ (mTable.getLastError() != null ? ": " + mTable.getLastError() : ""));
		return true;
	}

	public boolean addToTable(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 4, mTable))
			return false;
		FTValList row = values(null);
		if (!addRow(sCmd, row))
			return false;
		ok(sCmd);
		for (int c = 0; c < mTable.getColumnCount(); c++) {
			String v = row.getValString(mTable.getColName(c));
			if (v != null)
				status.addParam(mTable.getColName(c), v);
		}
		return true;
	}

	public boolean addRowsToTable(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 4, mTable))
			return false;
		for (int i = 0; hasRow(i); i++) {
			if (!addRow(sCmd, values(Integer.toString(i))))
				return false;
		}
		return ok(sCmd);
	}

	/**
	 * Gets a new row of the request's table ready (an object table gives it its id).
	 */
	public boolean allocateRow(Map oMap)
	{
		String sCmd = "allocaterow";
		if (!table(sCmd) || !allowed(sCmd, 4, mTable))
			return false;
		if (!mTable.allocateRow(oMap))
			return fail(sCmd, -100, "Unable to allocate a row");
		return ok(sCmd);
	}

	private boolean updateRow(String sCmd, FTValList row, boolean bUseKeyValue)
	{
		if (!allowed(sCmd, 2, mTable) && !mTable.allowUpdateRow(row))
			return false;
		ConditionalExpression where = keyCondition(row, bUseKeyValue);
		if (where == null)
			return fail(sCmd, -12, "Missing key of the row");
		app.setError(0);
		if (!mTable.updateRow(where, row, sCmd))
			return fail(sCmd, app.getError() != 0 ? app.getError() : -100, "Unable to update " + mTable.getName());
		return true;
	}

	public boolean updateTable(String sCmd)
	{
		if (!table(sCmd))
			return false;
		return updateRow(sCmd, values(null), true) && ok(sCmd);
	}

	public boolean updateTableRows(String sCmd)
	{
		if (!table(sCmd))
			return false;
		for (int i = 0; hasRow(i); i++) {
			if (!updateRow(sCmd, values(Integer.toString(i)), false))
				return false;
		}
		return ok(sCmd);
	}

	/**
	 * Marks the row of the request changed, so the result sets read from its table are read
	 * again.
	 */
	public boolean touchTable(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 2, mTable))
			return false;
		ConditionalExpression where = keyCondition(values(null), true);
		IDBResult rs = where == null ? null : mTable.selectTo(where, null, false, null, null, 1, null);
		try {
			if (rs == null || !rs.HasData())
				return fail(sCmd, -101, "No rows found matching input.");
		} finally {
			if (rs != null)
				rs.Release();
		}
		mTable.killCacheHash();
		FResultCacher.markChanged(mTable.getName());
		return ok(sCmd);
	}

	private boolean deleteRow(String sCmd, FTValList row, boolean bUseKeyValue)
	{
		ConditionalExpression where = keyCondition(row, bUseKeyValue);
		if (where == null)
			return fail(sCmd, -12, "Missing key of the row");
		app.setError(0);
		if (!mTable.deleteRow(where, deleteFiles()))
			return fail(sCmd, app.getError() != 0 ? app.getError() : -100, "Unable to delete from " + mTable.getName());
		return true;
	}

	public boolean deleteFromTable(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 8, mTable))
			return false;
		return deleteRow(sCmd, values(null), true) && ok(sCmd);
	}

	public boolean deleteRowsFromTable(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 8, mTable))
			return false;
		for (int i = 0; hasRow(i); i++) {
			if (!deleteRow(sCmd, values(Integer.toString(i)), false))
				return false;
		}
		return ok(sCmd);
	}

	/**
	 * @return the rows of the request's table whose columns equal the request's values of them
	 *         (selwhat the columns, orderby the order, maxrows the most rows); null if none
	 */
	public FResultSet queryTable()
	{
		String sCmd = "selectrow(s)";
		if (!table(sCmd) || !allowed(sCmd, 1, mTable))
			return null;
		int iMax = -1;
		if (ftUtil.goodString(app.param("maxrows")))
			iMax = Integer.parseInt(app.param("maxrows").trim());
		ConditionalExpression where = mTable.conditionFromList(values(null));
		IDBResult rs = mTable.selectTo(where, app.param("selwhat"), false, null, app.param("orderby"), iMax, null);
		if (rs == null) {
			fail(sCmd, -100, "Unable to select from " + mTable.getName());
			return null;
		}
		if (!rs.HasData()) {
			rs.Release();
			fail(sCmd, -101, "No rows found matching input.");
			return null;
		}
		ok(sCmd);
		return new FResultSet(app, rs, true, iMax, mTable);
	}

	/**
	 * @return the catalogs SystemInfo lists
	 */
	public IList getTables()
	{
		String sCmd = "listtables";
		mTable = app.getSysInfo();
		if (mTable == null || !allowed(sCmd, 1, mTable))
			return null;
		IDBResult rs = mTable.selectTo(new ConditionalExpression(), null, false, null, ftSysInfo.tblname(), -1, null);
		if (rs == null || !rs.HasData()) {
			fail(sCmd, -101, "No rows found matching input.");
			return null;
		}
		ok(sCmd);
		FResultSet frs = new FResultSet(app, rs, true, -1, mTable);
		frs.rename("listtables");
		return frs;
	}

	/**
	 * Writes the list as an HTML table.
	 *
	 * @param bTable true if the columns are those of the engine's table
	 * @return false if the list has no rows
	 */
	public boolean dumpIListAsTable(IList list, boolean bTable, boolean bHeadersOnly, PrintWriter out)
	{
		TableData td = new TableData();
		if (!td.loadFromList(list, mTable, bTable, bHeadersOnly) || td.getRowCount() == 0)
			return false;
		try {
			td.exportHTML(null, app.param("cs.dbtype"), true, out);
		} catch (java.io.IOException e) {
			log.error("Error writing the rows of " + list.getName(), e);
			return false;
		}
		return true;
	}

	/**
	 * Writes the contents of the upload column (retrievecol) of the request's row as text.
	 */
	public boolean retrieve()
	{
		byte[] data = retrieveData("retrieve");
		if (data == null)
			return false;
		app.streamResult(new String(data));
		return true;
	}

	/**
	 * Writes the contents of the upload column (retrievecol) of the request's row as bytes.
	 */
	public boolean retrieveBin()
	{
		byte[] data = retrieveData("retrievebinary");
		if (data == null)
			return false;
		app.iRequestObject.StreamResultBinary(data, 0, data.length);
		return true;
	}

	private byte[] retrieveData(String sCmd)
	{
		if (!table(sCmd) || !allowed(sCmd, 0x10, mTable))
			return null;
		String sCol = app.param("retrievecol");
		ConditionalExpression where = keyCondition(values(null), true);
		if (!mTable.fieldIsUpload(sCol) || where == null) {
			fail(sCmd, -12, "Missing upload column or key");
			return null;
		}
		IDBResult rs = mTable.selectTo(where, null, false, null, null, 1, null);
		if (rs == null || !rs.HasData()) {
			fail(sCmd, -101, "No rows found matching input.");
			return null;
		}
		try {
			FResultSet frs = new FResultSet(app, rs, true, 1, mTable);
			byte[] data = frs.getFileData(sCol);
			if (data == null)
				fail(sCmd, -101, "No data in " + sCol);
			else
				ok(sCmd);
			return data;
		} catch (Exception e) {
			fail(sCmd, -100, e.getMessage());
			return null;
		} finally {
			rs.Release();
		}
	}

	/**
	 * Writes the data of the column sCol of the row of sTable whose column sKey is sWhere.
	 *
	 * @return 0, else the error: -12 no such table or column, -101 no such row or no data, -100
	 *         failure
	 */
	public int getBits(String sTable, String sCol, String sWhere, String sKey, OutputStream out)
	{
		ftDBTable t = uncachedNewTable(sTable);
		if (t == null || !t.isGrabbed() || t.findCol(sCol) < 0 || t.findCol(sKey) < 0)
			return -12;
		IDBResult rs = t.selectTo(t.condition(sKey, sWhere, false), null, false, null, null, 1, null);
		if (rs == null)
			return -100;
		try {
			if (!rs.HasData())
				return -101;
			byte[] data = t.fieldIsUpload(sCol) ? new FResultSet(app, rs, true, 1, t).getFileData(sCol) : rs.GetColumnBLOB(sCol);
			if (data == null)
				return -101;
			out.write(data);
			out.flush();
			return 0;
		} catch (Exception e) {
			log.error("Error reading " + sCol + " of " + sTable, e);
			return -100;
		} finally {
			rs.Release();
		}
	}

	/**
	 * Writes an HTML form for a row of the request's table, posting the command choice.
	 */
	public boolean makeForm(String sChoice)
	{
		if (!table("exportform") || !allowed("exportform", 1, mTable))
			return false;
		StringBuilder sb = new StringBuilder();
		sb.append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"").append(app.cgipath())
				.append("CatalogManager\">\n<input type=\"hidden\" name=\"ftcmd\" value=\"")
				.append(ftUtil.goodString(sChoice) ? sChoice : "addrow").append("\">\n<input type=\"hidden\" name=\"tablename\" value=\"")
				.append(mTable.getName()).append("\">\n<table>\n");
		for (int c = 0; c < mTable.getColumnCount(); c++) {
			String sCol = mTable.getColName(c);
			sb.append("<tr><td>").append(sCol).append("</td><td><input type=\"")
					.append(mTable.fieldIsUpload(sCol) ? "file" : "text").append("\" name=\"").append(sCol).append("\"></td></tr>\n");
		}
		sb.append("</table>\n<input type=\"submit\">\n</form>\n");
		app.addToResults(sb.toString());
		return ok("exportform");
	}

	/*
	 * Tables
	 */
	private List columnDefinitions()
	{
		List oList = new ArrayList();
		for (int i = 0; ftUtil.goodString(app.param("colname" + i)); i++)
			oList.add(new ColumnDefinition(app, app.param("colname" + i), ftUtil.safeString(app.param("colvalue" + i))));
		if (ftUtil.goodString(app.param("colname")))
			oList.add(new ColumnDefinition(app, app.param("colname"), ftUtil.safeString(app.param("colvalue"))));
		return oList;
	}

	/**
	 * Creates the request's table (kind systable) with its colnameN/colvalueN columns and
	 * primarykey.
	 */
	public boolean createNewTable()
	{
		String sCmd = "createtable";
		String sName = app.param("tablename");
		if (!ftUtil.goodString(sName))
			return fail(sCmd, -12, "Missing tablename");
		ftSysInfo sysInfo = app.getSysInfo();
		if (sysInfo != null && sysInfo.isGrabbed() && !allowed(sCmd, 4, sysInfo))
			return false;
		int nState = ftSysInfo.typeFromString(ftUtil.safeString(app.param(ftSysInfo.systemTable())));
		mTable = "SystemInfo".equals(sName) || ftMessage.sysACL.equals(sName) || "SystemUsers".equals(sName)
				|| "ElementCatalog".equals(sName) || "SiteCatalog".equals(sName) || SYSTEM_CATALOGS.contains(sName) ? uncachedNewTable(sName) : newTableOfKind(sName, nState);
		if (mTable.isGrabbed() || mTable.grab())
			return fail(sCmd, -14, "Catalog " + sName + " exists");
		List oList = columnDefinitions();
		String[] sys = oList.isEmpty() ? (String[]) SYSTEM_COLUMNS.get(sName) : null;
		for (int i = 0; sys != null && i < sys.length; i += 2)
			oList.add(new ColumnDefinition(app, sys[i], sys[i + 1]));
		if (ftUtil.goodString(app.param("primarykey")))
			oList.add(new TableConstraintDefinition(app, TableConstraintDefinition.PRIMARY_KEY, app.param("primarykey")));
		if (!mTable.createTable(oList))
			return fail(sCmd, -100, "Unable to create " + sName);
		app.nukeTable(sName);
		return ok(sCmd);
	}

	public boolean deleteTable()
	{
		String sCmd = "deletetable";
		if (!table(sCmd) || !allowed(sCmd, 8, mTable))
			return false;
		if (!mTable.deleteTable(deleteFiles()))
			return fail(sCmd, -100, "Unable to delete " + mTable.getName());
		app.nukeTable(mTable.getName());
		return ok(sCmd);
	}

	/**
	 * Renames the request's table to newtablename.
	 */
	public boolean renameTable()
	{
		String sCmd = "renametable";
		String sNew = app.param("newtablename");
		if (!table(sCmd) || !allowed(sCmd, 2, mTable))
			return false;
		if (!ftUtil.goodString(sNew))
			return fail(sCmd, -12, "Missing newtablename");
		String sOld = mTable.getName();
		if (!mTable.rename(sNew))
			return fail(sCmd, -100, "Unable to rename " + sOld);
		app.nukeTable(sOld);
		return ok(sCmd);
	}

	/**
	 * Adds the colnameN/colvalueN columns to the request's table, or drops the colnameN columns
	 * when dropcolumns is true.
	 */
	public boolean alterTable()
	{
		String sCmd = "altertable";
		if (!table(sCmd) || !allowed(sCmd, 2, mTable))
			return false;
		boolean bDrop = "true".equals(app.param("dropcolumns"));
		List oList = new ArrayList();
		if (bDrop) {
			for (int i = 0; ftUtil.goodString(app.param("colname" + i)); i++)
				oList.add(app.param("colname" + i));
		} else {
			oList = columnDefinitions();
		}
		if (oList.isEmpty())
			return fail(sCmd, -12, "Missing columns");
		if (!mTable.alter(bDrop, oList))
			return fail(sCmd, -100, "Unable to alter " + mTable.getName());
		app.nukeTable(mTable.getName());
		return ok(sCmd);
	}

	/**
	 * Creates the index indexname on the colnameN columns, unique when unique is true.
	 */
	public boolean createIndex()
	{
		String sCmd = "createIndex";
		if (!table(sCmd) || !allowed(sCmd, 2, mTable))
			return false;
		List cols = new ArrayList();
		for (int i = 0; ftUtil.goodString(app.param("colname" + i)); i++)
			cols.add(app.param("colname" + i));
		if (!ftUtil.goodString(app.param("indexname")) || cols.isEmpty())
			return fail(sCmd, -12, "Missing indexname or columns");
		if (!mTable.createIndex(app.param("indexname"), cols, "true".equals(app.param("unique"))))
			return fail(sCmd, -100, "Unable to create index " + app.param("indexname"));
		return ok(sCmd);
	}

	public boolean deleteIndex()
	{
		String sCmd = "deleteIndex";
		if (!table(sCmd) || !allowed(sCmd, 2, mTable))
			return false;
		if (!ftUtil.goodString(app.param("indexname")))
			return fail(sCmd, -12, "Missing indexname");
		if (!mTable.dropIndex(app.param("indexname")))
			return fail(sCmd, -100, "Unable to delete index " + app.param("indexname"));
		return ok(sCmd);
	}

	/**
	 * Gives the output list the kind, document base, acl, key and columns of the request's table.
	 */
	public boolean interrogateTable()
	{
		String sCmd = "interrogatetbl";
		if (!table(sCmd) || !allowed(sCmd, 1, mTable))
			return false;
		FTValList out = app.getValOut();
		int nState = ftSysInfo.typeFromTable(mTable);
		out.setValString(ftSysInfo.systemTable(), ftUtil.safeString(ftSysInfo.stringFromState(nState)));
		out.setValString(ftSysInfo.defdir(), ftUtil.safeString(mTable.getDocBase()));
		out.setValString("tablekey", ftUtil.safeString(mTable.getKey()));
		out.setValString("columns", mTable.whatlist());
		return ok(sCmd);
	}

	/**
	 * Empties the cached result sets of the request's table.
	 *
	 * @return true on error
	 */
	public boolean flushCatalog()
	{
		if (!table("flushcatalog"))
			return true;
		mTable.killCacheHash();
		FResultCacher.markChanged(mTable.getName());
		app.nukeTable(mTable.getName());
		return !ok("flushcatalog");
	}

	/**
	 * Empties the cached result sets of the request's table, or of every catalog when bAll.
	 */
	public boolean clearFromCache(boolean bAll)
	{
		if (!bAll)
			return !flushCatalog();
		ftSysInfo sysInfo = app.getSysInfo();
		IDBResult rs = sysInfo == null ? null : sysInfo.selectTo(new ConditionalExpression(), ftSysInfo.tblname(), false, null, null, -1, null);
		if (rs == null)
			return fail("flushpages", -100, "Unable to read the catalogs");
		for (int r = 1; rs.MoveTo(r); r++) {
			String sName = rs.GetColumnValueString(ftSysInfo.tblname());
			new ftDBTable(app, sName).killCacheHash();
			FResultCacher.markChanged(sName);
			app.nukeTable(sName);
		}
		rs.Release();
		return ok("flushpages");
	}
}
