/*
 * The ICS of one request: the object pages, elements and tags call to reach the server. It works
 * for an application logic (its manager; ftAppLogic.share switches it to a child while that child
 * runs) and hands each call on to it: variables, session variables, counters and lists live in the
 * manager, elements and nested pages run through the ContentServer, catalog and tree commands
 * through a CatalogManager or TreeManager child, revision tracking through the
 * RevisionTrackingEngine, mail and events through the request's event manager, JSP deployment
 * through its JSP manager. The ICS itself keeps what lives only as long as the request: the object
 * pool, the stack of pushed variable tables and the synchronized hashes of the JVM.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.Satellite;
import COM.AldeNo.CatalogManager.MirrorEngine;
import COM.AldeNo.CatalogManager.ftSQL;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IMIMENotifier;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Interfaces.ISearchEngine;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Interfaces.ISyncHash;
import COM.AldeNo.Interfaces.IURLDefinition;
import COM.AldeNo.Interfaces.PastramiEngine;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.RevisionTracking.IRevisionAdministrator;
import COM.AldeNo.RevisionTracking.IRevisionQuery;
import COM.AldeNo.RevisionTracking.IRevisionTracker;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingError;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.Search.FTSearchEngine;
import COM.AldeNo.Search.SearchFactory;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;
import COM.AldeNo.XML.Template.XMLEval;

import com.ralbevex.cs.core.db.ConnectionPool;
import com.ralbevex.cs.core.db.ConnectionPoolFactory;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.uri.Definition;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.LogFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CS implements ICS
{
	/**
	 * Error numbers: a query found no rows, a query or command failed, no element of that name.
	 */
	private static final int ERR_NOROWS = -101;
	private static final int ERR_FAILED = -100;
	private static final int ERR_NOELEMENT = -10;

	/**
	 * The synchronized hashes of the JVM, by name.
	 */
	private static final Map s_syncHashes = new ConcurrentHashMap();

	private ftAppLogic manager;

	/**
	 * The object pool: each name holds a stack of objects, the top one being its value.
	 */
	private final Map objects = new HashMap();

	/**
	 * The variable tables that PushVars saved.
	 */
	private final Stack varStack = new Stack();

	public CS(ftAppLogic app)
	{
		manager = app;
	}

	public void setManager(ftAppLogic app)
	{
		manager = app;
	}

	public ftAppLogic getManager()
	{
		return manager;
	}

	/**
	 * @return the application logic this ICS works for
	 */
	public Object GetNative()
	{
		return manager;
	}

	/**
	 * @return the names of the objects of the object pool
	 */
	public Collection getObjects()
	{
		return new ArrayList(objects.keySet());
	}

	/**
	 * @return the ContentServer this request runs in: the manager or its nearest parent that is
	 *         one, else null
	 */
	private ContentServer contentServer()
	{
		for (ftAppLogic app = manager; app != null; app = app.parent())
			if (app instanceof ContentServer)
				return (ContentServer) app;
		return null;
	}

	/*
	 * Variables
	 */
	/**
	 * Opens a new variable scope holding the current variables; PopVars brings back the ones of
	 * the push.
	 */
	public void PushVars()
	{
		varStack.push(new Hashtable(manager.variables));
	}

	public void PopVars()
	{
		if (varStack.isEmpty())
			return;
		manager.variables.clear();
		manager.variables.putAll((Map) varStack.pop());
	}

	public void SetVar(String sVarName, String sVarValue)
	{
		manager.addNewVariable(sVarName, sVarValue);
	}

	public void SetVar(String sVarName, int iVarValue)
	{
		manager.addNewVariable(sVarName, Integer.toString(iVarValue));
	}

	public void SetVar(String sVarName, FTVAL oFTVAL)
	{
		if (oFTVAL == null || oFTVAL.GetObj() == null)
			manager.nukeVariable(sVarName);
		else if (oFTVAL.GetType() == FTVAL.BLOB)
			manager.variables.put(sVarName, oFTVAL.getBlob());
		else
			manager.addNewVariable(sVarName, oFTVAL.getString());
	}

	public String GetVar(String sVarName)
	{
		return manager.param(sVarName);
	}

	public byte[] GetBin(String sVarName)
	{
		Object o = manager.variables.get(sVarName);
		if (o instanceof byte[])
			return (byte[]) o;
		return o == null ? null : o.toString().getBytes(StandardCharsets.UTF_8);
	}

	public Enumeration GetVars()
	{
		return manager.paramKeys();
	}

	public void RemoveVar(String sVarName)
	{
		manager.nukeVariable(sVarName);
	}

	public void SetSSVar(String sVarName, String sVarValue)
	{
		if (sVarValue == null)
			manager.killSV(sVarName);
		else
			manager.setSV(sVarName, sVarValue);
	}

	public void SetSSVar(String sVarName, int iVarValue)
	{
		manager.setSV(sVarName, Integer.toString(iVarValue));
	}

	public String GetSSVar(String sVarName)
	{
		return manager.ssparam(sVarName);
	}

	public Enumeration GetSSVars()
	{
		return manager.ssvariables.keys();
	}

	public void RemoveSSVar(String sVarName)
	{
		manager.killSV(sVarName);
	}

	/**
	 * @return the variable, else the session variable, of that name as an FTVAL (empty when
	 *         neither is set)
	 */
	public FTVAL GetCgi(String sCgiName)
	{
		FTValList list = new FTValList();
		Object o = manager.variables.get(sCgiName);
		if (o == null)
			o = manager.ssparam(sCgiName);
		if (o instanceof byte[])
			list.setValBLOB(sCgiName, (byte[]) o);
		else if (o != null)
			list.setValString(sCgiName, o.toString());
		FTVAL val = list.getVal(sCgiName);
		return val != null ? val : new FTVAL();
	}

	/*
	 * Counters
	 */
	public int GetCounter(String sVarName) throws Exception
	{
		Integer value = manager.getCounter(sVarName);
		if (value == null)
			throw new Exception("No such counter: " + sVarName);
		return value.intValue();
	}

	public void SetCounter(String sVarName, int value) throws Exception
	{
		manager.setCounter(sVarName, Integer.valueOf(value));
	}

	public void RemoveCounter(String sVarName)
	{
		manager.setCounter(sVarName, null);
	}

	/*
	 * Object pool
	 */
	public boolean SetObj(String sObjName, Object oObj)
	{
		if (oObj == null) {
			objects.remove(sObjName);
			return true;
		}
		LinkedList stack = new LinkedList();
		stack.addFirst(oObj);
		objects.put(sObjName, stack);
		return true;
	}

	public Object GetObj(String sObjName)
	{
		LinkedList stack = (LinkedList) objects.get(sObjName);
		return stack == null || stack.isEmpty() ? null : stack.getFirst();
	}

	public Object PopObj(String sObjName)
	{
		LinkedList stack = (LinkedList) objects.get(sObjName);
		if (stack == null || stack.isEmpty())
			return null;
		Object o = stack.removeFirst();
		if (stack.isEmpty())
			objects.remove(sObjName);
		return o;
	}

	public boolean PushObj(String sObjName, Object oObj)
	{
		LinkedList stack = (LinkedList) objects.get(sObjName);
		if (stack == null) {
			stack = new LinkedList();
			objects.put(sObjName, stack);
		}
		stack.addFirst(oObj);
		return true;
	}

	/*
	 * Utilities
	 */
	public String SessionID()
	{
		return manager.iRequestObject.getSessionId();
	}

	public boolean IsSystemSecure()
	{
		return manager.systemSecure();
	}

	public String GetProperty(String sName)
	{
		return manager.getProperty(sName);
	}

	/**
	 * @param sFiles the property files the callers name ("aldeno.ini;gator.ini"); the
	 *        configuration holds all of them in one set
	 * @return the property, else null; without bAllowErrCatch a missing property also sets the
	 *         error number
	 */
	public String GetProperty(String sName, String sFiles, boolean bAllowErrCatch)
	{
		String sValue = manager.getProperty(sName);
		if (sValue == null && !bAllowErrCatch)
			manager.setError(ERR_FAILED);
		return sValue;
	}

	public IProperties getIProperties()
	{
		return manager;
	}

	public boolean IsElement(String sTagName)
	{
		ContentServer cs = contentServer();
		return cs != null && cs.isElement(sTagName);
	}

	public String getElementArgumentValue(String sTagName, String sArgName)
	{
		ContentServer cs = contentServer();
		return cs == null || cs.getElems() == null ? null : cs.getElems().getElementArgumentValue(sTagName, sArgName);
	}

	public int GetCatalogType(String sCatalog)
	{
		ftDBTable dbt = manager.getSysTable(sCatalog);
		if (dbt == null)
			return NoSuchCatalog;
		if (dbt.systemt())
			return SystemCatalog;
		return dbt.foreign() ? ForeignCatalog : ContentCatalog;
	}

	public boolean IsTracked(String sTableName)
	{
		return manager.isTracked(sTableName);
	}

	/**
	 * @return true when revision tracking keeps versions of the table
	 */
	public boolean IsTrackedNewFormat(String sTableName)
	{
		RevisionTrackingInfo info = RevisionTrackingEngine.GetRevisionTrackingInfo(manager);
		return info != null && info.getTableVersions(sTableName) > 0;
	}

	public int getTrackingStatus(String sTableName, String sKey)
	{
		if (RevisionTrackingEngine.GetRevisionTrackingInfo(manager) == null)
			return TRACKING_UNKNOWN;
		if (!"*".equals(sTableName) && !manager.isTracked(sTableName))
			return TRACKING_NOTTRACKED;
		IRevisionQuery query = RevisionTrackingEngine.GetQuery(sTableName, manager, manager.accEngine, currentUser());
		if (query == null)
			return TRACKING_UNKNOWN;
		try {
			return query.GetStatus(sKey);
		} catch (RevisionTrackingError e) {
			manager.setComplexError(e);
			return TRACKING_NOACCESS;
		}
	}

	/**
	 * Flushes the table's cached data by running the catalog manager's flushcatalog command.
	 */
	public boolean FlushCatalog(String sTableName)
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "flushcatalog");
		args.setValString("tablename", sTableName);
		return CatalogManager(args);
	}

	/*
	 * Errors
	 */
	public int GetErrno()
	{
		return manager.getError();
	}

	public ftErrors getComplexError()
	{
		return manager.getComplexError();
	}

	public void setComplexError(ftErrors errObj)
	{
		manager.setComplexError(errObj);
	}

	public void SetErrno(int iErrnum)
	{
		manager.setError(iErrnum);
		manager.setComplexError(null);
	}

	public void ClearErrno()
	{
		SetErrno(0);
	}

	public void ThrowException()
	{
		throw new RuntimeException("Exception thrown by request, error number " + manager.getError());
	}

	public boolean ioErrorThrown()
	{
		return manager.ioError();
	}

	public String ResolveVariables(String sValue)
	{
		return ResolveVariables(sValue, false);
	}

	public String ResolveVariables(String sValue, boolean bEncodeURL)
	{
		if (!bEncodeURL || sValue == null)
			return manager.doStandardReplace(sValue, new BoolStatus(true));
		// only the values substituted are URL encoded: each reference (Variables.name, list.column
		// ...) that has a value, the text around them stays as it is
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("(?<![\\p{L}\\p{N}_:-])[\\p{L}\\p{N}_:-]+\\.[\\p{L}\\p{N}_:#-]+").matcher(sValue);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = manager.getReference(m.group());
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
					v == null ? m.group() : URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8)));
		}
		return m.appendTail(sb).toString();
	}

	/*
	 * Queries
	 */

	/**
	 * Selects the columns sWhat of the rows of sFrom whose columns sWhere (comma-separated) equal
	 * the variables of the same names, ordered by sOrderBy, into the list sListName (registered
	 * when named).
	 */
	public IList SelectTo(String sFrom, String sWhat, String sWhere, String sOrderBy, int iMaxRows, String sListName,
			boolean bCache, StringBuffer sbError)
	{
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(ftUtil.goodString(sWhat) ? sWhat : "*").append(" FROM ").append(sFrom);
		List params = new ArrayList();
		if (ftUtil.goodString(sWhere)) {
			String[] columns = sWhere.split(",");
			for (int i = 0; i < columns.length; i++) {
				String sColumn = columns[i].trim();
				String sValue = manager.param(sColumn);
				sql.append(i == 0 ? " WHERE " : " AND ").append(sColumn);
				if (sValue == null) {
					sql.append(" IS NULL");
				} else {
					sql.append("=?");
					params.add(sValue);
				}
			}
		}
		if (ftUtil.goodString(sOrderBy))
			sql.append(" ORDER BY ").append(sOrderBy);
		IList list = runQuery(ftUtil.goodString(sListName) ? sListName : sFrom, sql.toString(), params, iMaxRows, sbError);
		if (list != null && ftUtil.goodString(sListName))
			manager.addQuery(sListName, list);
		return list;
	}

	/**
	 * @return the SQL stored under that name in the SQL catalog, or null
	 */
	public String getSQL(String sQuery)
	{
		ftSQL sysSQL = new ftSQL(manager);
		sysSQL.grab();
		IDBResult rs = sysSQL.selectTo(sysSQL.condition(ftSQL.qryname(), sQuery, false), null, false, null, null, 1, null);
		try {
			// the query text is the upload file of the url column
			byte[] data = rs == null || !rs.HasData() ? null : new FResultSet(manager, rs, true, 1, sysSQL).getFileData(ftSQL.url());
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (rs != null)
				rs.Release();
		}
	}

	public IList CallSQL(String sQuery, String sPrefix, int iMaxRows, boolean bDistinct, StringBuffer oEmpty)
	{
		return CallSQL(sQuery, sPrefix, iMaxRows, bDistinct, false, oEmpty);
	}

	/**
	 * Runs the SQL stored under that name, its variable references replaced.
	 */
	public IList CallSQL(String sQuery, String sPrefix, int iMaxRows, boolean bDistinct, boolean bStreamResults,
			StringBuffer oEmpty)
	{
		String sql = getSQL(sQuery);
		if (sql == null) {
			manager.setError(ERR_FAILED);
			if (oEmpty != null)
				oEmpty.append("No SQL named ").append(sQuery);
			return null;
		}
		return SQL(null, ResolveVariables(sql), sPrefix, iMaxRows, bDistinct, bStreamResults, oEmpty);
	}

	public IList SQL(String sTables, String sSql, String sListName, int iMaxRows, boolean bCache, StringBuffer sbError)
	{
		return SQL(sTables, sSql, sListName, iMaxRows, bCache, false, sbError);
	}

	/**
	 * Runs the SQL on the tables sTables into the list sListName, registered when named.
	 */
	public IList SQL(String sTables, String sSql, String sListName, int iMaxRows, boolean bCache,
			boolean bStreamResults, StringBuffer sbError)
	{
		IList list = runQuery(ftUtil.goodString(sListName) ? sListName : sTables, sSql, new ArrayList(), iMaxRows, sbError);
		if (list != null && ftUtil.goodString(sListName))
			manager.addQuery(sListName, list);
		return list;
	}

	/**
	 * Runs a prepared statement with its parameters; a statement that returns no rows answers
	 * null.
	 */
	public IList SQL(PreparedStmt findQueryStatement, StatementParam catPStmtParam, boolean bSSData)
	{
		List params = new ArrayList();
		for (int i = 0; catPStmtParam != null && i < catPStmtParam.size(); i++)
			params.add(catPStmtParam.getValue(i));
		List tables = findQueryStatement.getTables();
		String sName = tables == null || tables.isEmpty() ? "sql" : (String) tables.get(0);
		return runQuery(sName, findQueryStatement.getSql(), params, -1, null);
	}

	/**
	 * @return the value as a literal of the table's column: bare for a number, else quoted
	 */
	public String literal(String sTable, String sColumn, String sValue)
	{
		if (sValue == null)
			return "NULL";
		ftDBTable dbt = manager.getSysTable(sTable);
		int iColumn = dbt == null ? -1 : dbt.GetColNum(sColumn);
		if (iColumn >= 0 && dbt.fieldIsNumber(iColumn))
			return sValue;
		return "'" + sValue.replace("'", "''") + "'";
	}

	public String SQLExp(String sTable, String sType, String sVerb, String sString, String sColumn)
	{
		return SQLExp(sTable, sType, sVerb, sString, sColumn, null);
	}

	public String SQLExp(String sTable, String sType, String sVerb, String sString, String sColumn, String sExtra)
	{
		return manager.sqlexp(sString, sType, sVerb, sColumn, ftUtil.goodString(sTable), sExtra);
	}

	public IList CatalogDef(String sCatalog, String sPrefix, StringBuffer oExtra)
	{
		ftDBTable dbt = manager.getSysTable(sCatalog);
		if (dbt == null) {
			manager.setError(ERR_FAILED);
			return null;
		}
		return new CatalogDefList(ftUtil.goodString(sPrefix) ? sPrefix : sCatalog, dbt);
	}

	public IList CatalogIndexDef(String sCatalog, String sPrefix, StringBuffer oExtra)
	{
		ftDBTable dbt = manager.getSysTable(sCatalog);
		if (dbt == null) {
			manager.setError(ERR_FAILED);
			return null;
		}
		ArrayList indices = dbt.getIndices();
		return new CatalogDefIndexList(ftUtil.goodString(sPrefix) ? sPrefix : sCatalog, indices, indices.size());
	}

	/**
	 * Runs a query on the data source of the property files, values as parameters, and holds up
	 * to iMaxRows rows (all when negative) as a list; null when it fails or returns no rows, the
	 * error number telling which.
	 */
	private IList runQuery(String sName, String sql, List params, int iMaxRows, StringBuffer sbError)
	{
		manager.getDataConn();
		ConnectionPool pool = ConnectionPoolFactory.getNamedConnectionPool(ftUtil.safeString(manager.getProperty("cs.dsn")));
		if (pool == null)
			pool = ConnectionPoolFactory.getConnectionPool();
		if (pool == null) {
			manager.setError(ERR_FAILED);
			if (sbError != null)
				sbError.append("No connection pool");
			return null;
		}
		Connection con = null;
		try {
			con = pool.getConnection();
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				for (int i = 0; i < params.size(); i++)
					ps.setObject(i + 1, params.get(i));
				if (iMaxRows > 0)
					ps.setMaxRows(iMaxRows);
				if (!ps.execute()) {
					manager.setError(0);
					return null;
				}
				ResultSet rs = ps.getResultSet();
				try {
					ResultList list = new ResultList(sName, rs, iMaxRows, manager.forceLower());
					manager.setError(list.numRows() > 0 ? 0 : ERR_NOROWS);
					return list.numRows() > 0 ? list : null;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			manager.getDBLog().error("Error running " + sql, e);
			manager.setError(ERR_FAILED);
			if (sbError != null)
				sbError.append(e.getMessage());
			return null;
		} finally {
			if (con != null) {
				try {
					pool.releaseConnection(con);
				} catch (SQLException e) {
					manager.getDBLog().error("Error releasing connection", e);
				}
			}
		}
	}

	/**
	 * The rows of a query result.
	 */
	private static final class ResultList extends FSet
	{
		/** bLower: the column names in lower case (cc.forcelower), as the query results give them */
		ResultList(String sName, ResultSet rs, int iMaxRows, boolean bLower) throws SQLException
		{
			rename(sName);
			ResultSetMetaData md = rs.getMetaData();
			List rows = new ArrayList();
			while ((iMaxRows <= 0 || rows.size() < iMaxRows) && rs.next()) {
				Object[] row = new Object[md.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
					if (row[i] instanceof java.sql.Blob)
						row[i] = ((java.sql.Blob) row[i]).getBytes(1, (int) ((java.sql.Blob) row[i]).length());
				}
				rows.add(row);
			}
			colnames = new ArrayList();
			for (int i = 1; i <= md.getColumnCount(); i++)
				colnames.add(bLower ? md.getColumnLabel(i).toLowerCase() : md.getColumnLabel(i));
			allocStorage(Math.max(rows.size(), 1), colnames.size());
			// Each cell is kept under the column's name as the database gives it and in lower and
			// upper case, so columns are found whatever case the database uses.
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = (Object[]) rows.get(r);
				for (int i = 0; i < row.length; i++) {
					Object o = row[i] == null || row[i] instanceof byte[] ? row[i] : row[i].toString();
					String sColumn = (String) colnames.get(i);
					setValue(sColumn, r + 1, o);
					setValue(sColumn.toLowerCase(), r + 1, o);
					setValue(sColumn.toUpperCase(), r + 1, o);
				}
			}
			rowcount = rows.size();
			limit = iMaxRows;
		}

		/**
		 * A binary (BLOB) cell of the current row as its bytes; an upload column's cell holds the
		 * file's path under the upload folder of the table the list is named after (the one it
		 * was selected from), and gives that file's bytes.
		 */
		public byte[] getFileData(String t)
		{
			Object o = getObject(t);
			if (o instanceof String) {
				ftDBTable dbt = ((CS) COM.AldeNo.CS.ICSProvider.newProvider().getContext()).getManager().getSysTable(getName());
				return dbt == null || !dbt.fieldIsUpload(t) ? null : ftUtil.readByteFile(ftUtil.fileName(dbt.getDocBase(), (String) o));
			}
			return o instanceof byte[] ? (byte[]) o : null;
		}
	}

	/*
	 * Lists
	 */
	public IList GetList(String sName)
	{
		return GetList(sName, false);
	}

	/**
	 * @return the list of that name, or with bListType a copy of it under the same name
	 */
	public IList GetList(String sName, boolean bListType)
	{
		IList list = manager.getList(sName);
		return list != null && bListType ? list.clone(sName) : list;
	}

	/**
	 * Gives the list sOld the name sNew.
	 */
	public boolean RenameList(String sOld, String sNew)
	{
		IList list = manager.getList(sOld);
		if (list == null)
			return false;
		list.rename(sNew);
		manager.addQuery(sNew, list);
		manager.addQuery(sOld, null);
		return true;
	}

	public boolean CopyList(String oSourceListName, String oTargetListName)
	{
		return manager.copyQuery(oSourceListName, oTargetListName);
	}

	/**
	 * Registers the list under the name; a null list drops the name.
	 */
	public boolean RegisterList(String oRetrieve, IList oOutput)
	{
		manager.addQuery(oRetrieve, oOutput);
		return true;
	}

	/*
	 * Catalog, tree and blob managers, elements and pages
	 */

	/**
	 * Runs a manager child (1 tree manager, 2 catalog manager, 3 content server, 4 blob server)
	 * with the arguments added to the variables (callers keep their own with PushVars and
	 * PopVars); true when the child ran, its error number telling how.
	 */
	private boolean runManager(int iType, FTValList args, java.io.Writer oWriter, OutputStream oStream)
	{
		ftAppLogic self = manager;
		self.nukeVariable("errno");
		self.addInputVariables(args, true);
		boolean bResult;
		try {
			if (self instanceof ContentServer) {
				bResult = ((ContentServer) self).runManager(iType, self.getValOut(), true, oWriter, oStream);
			} else {
				ftAppLogic app = iType == 1 ? new TreeManager(self) : iType == 2 ? new CatalogManager(self)
						: iType == 4 ? (ftAppLogic) new BlobServer(self) : new ContentServer(self);
				if (oWriter != null || oStream != null)
					self.iRequestObject.pushOutputStream(oWriter, oStream);
				try {
					app.setOutList(self.getValOut());
					self.iRequestObject.Share(app);
					self.share(app);
					app.execute();
					bResult = true;
				} finally {
					if (oWriter != null || oStream != null)
						self.iRequestObject.popOutputStream();
					self.iRequestObject.Share(self);
					self.share(self);
				}
				self.setComplexError(app.getComplexError());
			}
		} catch (Exception e) {
			self.getGenericLog().error("Exception running manager", e);
			bResult = false;
		}
		return bResult;
	}

	public boolean CatalogManager(FTValList oArgs)
	{
		return runManager(2, oArgs, null, null);
	}

	/**
	 * Runs the command inside the batch context of StartBatchContext, whose transaction the
	 * thread's connections share.
	 */
	public boolean CatalogManager(FTValList oArgs, Object oContext)
	{
		return runManager(2, oArgs, null, null);
	}

	public boolean TreeManager(FTValList oArgs)
	{
		return runManager(1, oArgs, null, null);
	}

	public boolean TreeManager(FTValList oArgs, Object oContext)
	{
		return runManager(1, oArgs, null, null);
	}

	public boolean BlobServer(FTValList ftVarList, OutputStream oStream)
	{
		return runManager(4, ftVarList, null, oStream);
	}

	public boolean BlobServer(FTValList ftVarList, IMIMENotifier oMimeMessage, OutputStream oStream)
	{
		if (oMimeMessage != null)
			manager.iRequestObject.registerMIMENotifier(oMimeMessage);
		return runManager(4, ftVarList, null, oStream);
	}

	public boolean CallElement(String sContentTag, FTValList ftVarList)
	{
		ContentServer cs = contentServer();
		if (cs == null) {
			manager.setError(ERR_NOELEMENT);
			return false;
		}
		return cs.processElement(sContentTag, ftVarList);
	}

	/**
	 * Evaluates the XML text and streams its output.
	 */
	public void StreamEvalBytes(String oTagElement)
	{
		ContentServer cs = contentServer();
		String s = cs == null ? null : cs.evalElementString(oTagElement);
		if (s != null)
			StreamText(s);
	}

	/**
	 * @return the output of the page run with the arguments
	 */
	public String ReadPage(String sPageName, FTValList ftVarList)
	{
		StringWriter writer = new StringWriter();
		return runPage(sPageName, ftVarList, writer) ? writer.toString() : null;
	}

	/**
	 * Runs the page with the arguments into the output of this page.
	 */
	public boolean InsertPage(String sPageName, FTValList ftVarList)
	{
		return runPage(sPageName, ftVarList, null);
	}

	// The page name goes in as text, as a request's does: the content server reads it as a String.
	private boolean runPage(String sPageName, FTValList ftVarList, java.io.Writer oWriter)
	{
		FTValList args = ftVarList == null ? new FTValList() : ftVarList.copy();
		args.remove("pagename");
		manager.addNewVariable("pagename", sPageName);
		return runManager(3, args, oWriter, null);
	}

	/**
	 * @return a new object of the class that implements the XML tag, or null
	 */
	public Seed NewSeedFromTagname(String sTag)
	{
		String sClass = XMLEval.lookupClassName(sTag);
		if (sClass == null)
			sClass = XMLEval.lookupClassName(sTag.toUpperCase());
		if (sClass == null)
			return null;
		try {
			Object o = Class.forName(sClass).newInstance();
			return o instanceof Seed ? (Seed) o : null;
		} catch (Exception e) {
			manager.getXMLLog().error("Unable to make tag " + sTag, e);
			return null;
		}
	}

	/**
	 * Runs the XML tag with the arguments; its output values become variables.
	 */
	public String runTag(String sTag, FTValList taglist)
	{
		Seed seed = NewSeedFromTagname(sTag);
		if (seed == null) {
			manager.setError(ERR_NOELEMENT);
			return null;
		}
		FTValList out = new FTValList();
		String result = seed.Execute(taglist, out);
		manager.addInputVariables(out, true);
		return result;
	}

	/*
	 * Output
	 */
	public void StreamText(String oTextString)
	{
		manager.writeBytes(oTextString);
	}

	public void FlushStream()
	{
		manager.iRequestObject.FlushPipe();
	}

	public void StreamBinary(byte abOut[], int iStart, int iLength)
	{
		manager.iRequestObject.StreamResultBinary(abOut, iStart, iLength);
	}

	public void StreamHeader(String key, String val)
	{
		manager.streamResultHeader(key, val);
	}

	public FTValList grabHeaders()
	{
		return manager.grabLocalHeaders();
	}

	/**
	 * @return the cache status of the page as text bytes
	 */
	public byte[] grabCacheStatus()
	{
		return Integer.toString(manager.getCacheStatus()).getBytes(StandardCharsets.UTF_8);
	}

	public boolean LoadProperty(String oPropName)
	{
		return manager.loadProperty(oPropName);
	}

	public boolean RestoreProperty(boolean bAllowErrCatch)
	{
		return manager.restoreProperty(bAllowErrCatch);
	}

	public String getCookie(String sKey)
	{
		return manager.iRequestObject.cookieValue(sKey);
	}

	public boolean SetCookie(String oName, String oValue, int iMaxAge, String oPath, String domain, boolean secure)
	{
		return manager.iRequestObject.setCookie(oName, oValue, iMaxAge, oPath, domain, secure);
	}

	/**
	 * Keeps this page and the pages around it out of the cache.
	 */
	public void DisableCache()
	{
		ContentServer cs = contentServer();
		if (cs != null)
			cs.forceNoCache();
	}

	/**
	 * Keeps this page fragment out of the cache.
	 */
	public void DisableFragmentCache()
	{
		ContentServer cs = contentServer();
		if (cs != null)
			cs.forceNoCache(false);
	}

	/*
	 * Mail, users and log
	 */
	public boolean SendMail(String oFrom, String oTo, String oCc, String oBcc, String oSubject, String oBody,
			FTValList oAttachments)
	{
		StringBuilder to = new StringBuilder(ftUtil.safeString(oTo));
		for (String s : new String[] { oCc, oBcc })
			if (ftUtil.goodString(s))
				to.append(to.length() > 0 ? "," : "").append(s);
		String sType = oBody != null && oBody.toLowerCase().contains("<html") ? "text/html" : "text/plain";
		IFTEventManager em = manager.iRequestObject.GetEventManager();
		return em != null && em.SendMail(manager, to.toString(), oSubject, oBody, oFrom, sType, null, oAttachments);
	}

	public boolean SendMail(String oFrom, String oTo, String oCc, String oSubject, String oBody)
	{
		return SendMail(oFrom, oTo, oCc, null, oSubject, oBody, null);
	}

	/**
	 * Sends the body to the address with the subject, from the system's address.
	 */
	public boolean SendMail(String oTo, String oSubject, String oBody)
	{
		return SendMail(null, oTo, null, null, oSubject, oBody, null);
	}

	public boolean UserIsMember(String group)
	{
		return manager.accEngine != null && manager.accEngine.memberOf(group);
	}

	public void LogMsg(String oMessage)
	{
		manager.getGenericLog().info(oMessage);
	}

	public String getLocaleString(String sKey, String sLocale)
	{
		IList list = runQuery("SystemLocaleString", "SELECT value FROM SystemLocaleString WHERE name=? AND locale=?",
				Arrays.asList(sKey, sLocale), 1, null);
		try {
			return list == null ? null : list.getValue("value");
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/*
	 * Search
	 */
	private FTSearchEngine searchEngine(String sName, StringBuffer sbError)
	{
		FTSearchEngine engine = SearchFactory.getSearchEngine(manager, sName);
		if (engine == null) {
			manager.setError(ERR_FAILED);
			if (sbError != null)
				sbError.append("No search engine ").append(sName);
		}
		return engine;
	}

	public ISearchEngine GetSearchEngine(String oInternalName, String oCollections, StringBuffer oIList)
	{
		FTSearchEngine engine = searchEngine(oInternalName, oIList);
		if (engine != null && ftUtil.goodString(oCollections))
			engine.setCollections(oCollections);
		return engine;
	}

	public String GetSearchEngineList()
	{
		return SearchFactory.getSearchEngineList(manager);
	}

	public boolean IndexCreate(String oInternalName, FTValList oArgs, String oIndexName, String oIndexType, StringBuffer oIList)
	{
		FTSearchEngine engine = searchEngine(oInternalName, oIList);
		return engine != null && engine.IndexCreate(oArgs, oIndexName, oIndexType, oIList);
	}

	public boolean IndexDestroy(String oInternalName, String oIndexName, String oIndexType, StringBuffer oIList)
	{
		FTSearchEngine engine = searchEngine(oInternalName, oIList);
		return engine != null && engine.IndexDestroy(oIndexName, oIndexType, oIList);
	}

	public boolean IndexExists(String oInternalName, String oIndexName, String oIndexType, StringBuffer oIList)
	{
		FTSearchEngine engine = searchEngine(oInternalName, oIList);
		return engine != null && (!ftUtil.goodString(oIndexName) || engine.IndexExists(oIndexName, oIndexType, oIList));
	}

	public boolean IndexAdd(String oSubCatName, String oArgs, String sRowID, String oIndexName, String oIndexType,
			String sBlobName, String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields, String sAttrTypes,
			String sLanguage, StringBuffer oExtra)
	{
		FTSearchEngine engine = searchEngine(oSubCatName, oExtra);
		return engine != null && engine.IndexAdd(oArgs, sRowID, oIndexName, oIndexType, sBlobName, sURL, oSrcFields,
				oSrcValues, oFields, sAttrTypes, sLanguage, oExtra);
	}

	public boolean IndexReplace(String oSubCatName, String oArgs, String sRowID, String oIndexName, String oAttributeID,
			String sBlobName, String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields, String sAttrTypes,
			String sLanguage, StringBuffer oExtra)
	{
		FTSearchEngine engine = searchEngine(oSubCatName, oExtra);
		return engine != null && engine.IndexReplace(oArgs, sRowID, oIndexName, oAttributeID, sBlobName, sURL, oSrcFields,
				oSrcValues, oFields, sAttrTypes, sLanguage, oExtra);
	}

	public boolean IndexRemove(String oSubCatName, String oArgs, String sRowID, String sIndexType, StringBuffer oExtra)
	{
		FTSearchEngine engine = searchEngine(oSubCatName, oExtra);
		return engine != null && engine.IndexRemove(oArgs, sRowID, sIndexType, oExtra);
	}

	/**
	 * Converts the date with the first registered search engine.
	 */
	public boolean SearchDateToNative(String oDate, StringBuffer sOut, String DateFormat, String oMask, StringBuffer oIList)
	{
		String sEngines = ftUtil.safeString(GetSearchEngineList());
		int i = sEngines.indexOf(';');
		FTSearchEngine engine = searchEngine(i < 0 ? sEngines : sEngines.substring(0, i), oIList);
		return engine != null && engine.SearchDateToNative(oDate, sOut, DateFormat, oMask, oIList);
	}

	public IList Search(String oSubCatName, String oCollection, String oQuery, String sSortMap, int iMaxHits,
			FTValList oFields, String sMask, String sOptions, String sTimeout, StringBuffer oExtra)
	{
		FTSearchEngine engine = searchEngine(oSubCatName, oExtra);
		return engine == null ? null : engine.Search(oCollection, oQuery, sSortMap, iMaxHits, oFields, sMask, sOptions,
				sTimeout, oExtra);
	}

	/*
	 * Revision tracking
	 */

	/**
	 * @return the user revision tracking records: the logged-in user, empty for the default reader
	 */
	private String currentUser()
	{
		String sUser = manager.ssparam("username");
		return !ftUtil.goodString(sUser) || "DefaultReader".equals(sUser) ? "" : sUser;
	}

	/**
	 * Keeps the error of a failed revision tracking call and answers its error number.
	 */
	private int rtError(RevisionTrackingError e)
	{
		manager.setComplexError(e);
		manager.setError(ERR_FAILED);
		return ERR_FAILED;
	}

	private IRevisionTracker tracker(String sTable)
	{
		return RevisionTrackingEngine.GetTracker(sTable, manager, manager.accEngine, currentUser());
	}

	private IRevisionAdministrator administrator(String sTable)
	{
		return RevisionTrackingEngine.GetAdministrator(sTable, manager, manager.accEngine, currentUser());
	}

	private IRevisionQuery query(String sTable)
	{
		return RevisionTrackingEngine.GetQuery(sTable, manager, manager.accEngine, currentUser());
	}

	public IList RTHistory(String oTableName, String oRowID, String oRevisionList, String oByUser, String oFromDate,
			String oToDate, String flags)
	{
		return RTHistory(oTableName, oRowID, oRevisionList, oByUser, oFromDate, oToDate, false, flags);
	}

	/**
	 * @return the revisions of the row, filtered by the given revisions, user and dates
	 */
	public IList RTHistory(String oTableName, String oRowID, String oRevisionList, String oByUser, String oFromDate,
			String oToDate, boolean bDescending, String flags)
	{
		IRevisionQuery rtQuery = query(oTableName);
		if (rtQuery == null)
			return null;
		FTValList params = new FTValList();
		String[][] values = { { "asset", oRowID }, { "version", oRevisionList }, { "creator", oByUser },
				{ "fromdate", oFromDate }, { "todate", oToDate }, { "flags", flags } };
		for (int i = 0; i < values.length; i++)
			if (ftUtil.goodString(values[i][1]))
				params.setValString(values[i][0], values[i][1]);
		if (bDescending)
			params.setValString("descending", "true");
		try {
			return rtQuery.Query(params);
		} catch (RevisionTrackingError e) {
			rtError(e);
			return null;
		}
	}

	/**
	 * @return the revisions of the row
	 */
	public IList RTInfo(String oTableName, String oRowID)
	{
		return RTHistory(oTableName, oRowID, null, null, null, null, null);
	}

	public int RTLock(String oTableName, String oRowID)
	{
		IRevisionTracker rt = tracker(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.Lock(oRowID);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTCommit(String oTableName, String oRowID, String log, boolean pin)
	{
		IRevisionTracker rt = tracker(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.Commit(oRowID, log, pin);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTRelease(String oTableName, String oRowID)
	{
		IRevisionTracker rt = tracker(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.Release(oRowID);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public IList RTRetrieveRevision(String oTableName, String oRowID, int iRevision, String flags)
	{
		return RTRetrieveRevision(oTableName, oRowID, Integer.toString(iRevision), flags);
	}

	/**
	 * @return the row as it was at the revision, registered under the name flags gives, else
	 *         the table's name
	 */
	public IList RTRetrieveRevision(String oTableName, String oRowID, String oRevision, String flags)
	{
		IRevisionQuery rtQuery = query(oTableName);
		if (rtQuery == null)
			return null;
		String sList = ftUtil.goodString(flags) ? flags : oTableName;
		try {
			rtQuery.RetrieveRevision(oRowID, oRevision, sList);
			return manager.getList(sList);
		} catch (RevisionTrackingError e) {
			rtError(e);
			return null;
		}
	}

	public int RTRollback(String oTableName, String oRowID, int iRevision)
	{
		return RTRollback(oTableName, oRowID, Integer.toString(iRevision));
	}

	public int RTRollback(String oTableName, String oRowID, String oRevision)
	{
		IRevisionTracker rt = tracker(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.Rollback(oRowID, oRevision);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	/**
	 * Tracks the table, keeping iDuration versions, stored in oStorage.
	 */
	public int RTTrackTable(String oTableName, String oStorage, int iDuration)
	{
		IRevisionAdministrator rt = administrator(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.TrackTable(iDuration, oStorage);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTUntrackTable(String oTableName)
	{
		IRevisionAdministrator rt = administrator(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.UnTrackTable();
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTUnlockRecord(String oTableName, String oRowID)
	{
		IRevisionAdministrator rt = administrator(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.UnlockRecord(oRowID);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTDeleteRevision(String oTableName, String oRowID, int iRevision)
	{
		IRevisionAdministrator rt = administrator(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.DeleteRevision(oRowID, Integer.toString(iRevision));
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	public int RTSetVersions(String oTableName, int iVersions)
	{
		IRevisionAdministrator rt = administrator(oTableName);
		if (rt == null)
			return ERR_FAILED;
		try {
			rt.SetVersions(iVersions);
			return 1;
		} catch (RevisionTrackingError e) {
			return rtError(e);
		}
	}

	/*
	 * Mirroring, each form handed to the mirror engine
	 */
	private MirrorEngine mirrorEngine()
	{
		return new MirrorEngine(manager, manager.accEngine);
	}

	public int Mirror(Vector oWriteLocations, String oSource, String oUsername, String oPassword, String sRoot,
			String sLocation, int iRecurse, boolean bOverWritePub, boolean bUseCaseSource, int iDepth, StringBuffer oIList)
	{
		return mirrorEngine().Mirror(oWriteLocations, oSource, oUsername, oPassword, sRoot, sLocation, iRecurse,
				bOverWritePub, bUseCaseSource, iDepth, oIList);
	}

	public int Mirror(Vector oWriteLocations, String oSource, String oUsername, String oPassword, String oProtocol,
			String sRoot, int iRecurse, boolean bWrite, String sType, String sNodeID, String oRootID, String oFlags,
			boolean bMkDir, int iType, StringBuffer oIList)
	{
		return mirrorEngine().Mirror(oWriteLocations, oSource, oUsername, oPassword, oProtocol, sRoot, iRecurse, bWrite,
				sType, sNodeID, oRootID, oFlags, bMkDir, iType, oIList);
	}

	public int Mirror(IList oWriteLocations, String oSource, String oUsername, String oPassword, String oProtocol,
			String sRoot, int iRecurse, boolean bWrite, String sType, String sNodeID, String oRootID, String oFlags,
			boolean bMkDir, int iType, String sExportList, StringBuffer oIList)
	{
		return mirrorEngine().Mirror(oWriteLocations, oSource, oUsername, oPassword, oProtocol, sRoot, iRecurse, bWrite,
				sType, sNodeID, oRootID, oFlags, bMkDir, iType, sExportList, oIList);
	}

	public int Mirror(Vector oTargets, Vector oSrcPaths, String oUsername, String oPassword, String oProtocol,
			String oLocalRoot, String oFlags, int iRecurse, boolean bWrite, boolean bMoveTree, int iDepth, StringBuffer oIList)
	{
		return mirrorEngine().Mirror(oTargets, oSrcPaths, oUsername, oPassword, oProtocol, oLocalRoot, oFlags, iRecurse,
				bWrite, bMoveTree, iDepth, oIList);
	}

	public int Mirror(Vector oTargets, Vector oSrcPaths, String oUsername, String oPassword, String oProtocol,
			String oLocalRoot, String oFlags, int iRecurse, boolean bWrite, String oBuffer, String oID, String oLinkID,
			String oPickFile, boolean bUID, int iDepth, StringBuffer oIList)
	{
		return mirrorEngine().Mirror(oTargets, oSrcPaths, oUsername, oPassword, oProtocol, oLocalRoot, oFlags, iRecurse,
				bWrite, oBuffer, oID, oLinkID, oPickFile, bUID, iDepth, oIList);
	}

	/*
	 * Synchronized hashes
	 */
	public ISyncHash GetSynchronizedHash(String oHashTableName, boolean bCreate, int oTimeout, int iKeySize,
			boolean bExactMatch, boolean bSynced)
	{
		return GetSynchronizedHash(oHashTableName, bCreate, oTimeout, iKeySize, bExactMatch, bSynced, null);
	}

	/**
	 * @return the hash of that name, made when bCreate; its entries expire after oTimeout
	 *         seconds when that is positive. Without bExactMatch the name is matched ignoring
	 *         case.
	 */
	public ISyncHash GetSynchronizedHash(String oHashTableName, boolean bCreate, int oTimeout, int iKeySize,
			boolean bExactMatch, boolean bSynced, Collection oInitialKeys)
	{
		String sKey = bExactMatch ? oHashTableName : oHashTableName.toLowerCase();
		synchronized (s_syncHashes) {
			SyncHash hash = (SyncHash) s_syncHashes.get(sKey);
			if (hash == null && bCreate) {
				hash = new SyncHash(oHashTableName, oTimeout, iKeySize);
				if (oInitialKeys != null)
					for (Iterator it = oInitialKeys.iterator(); it.hasNext();)
						hash.put(String.valueOf(it.next()), "");
				s_syncHashes.put(sKey, hash);
			}
			return hash;
		}
	}

	/**
	 * Drops the hash of that name; a name without a hash is no error.
	 */
	public boolean DeleteSynchronizedHash(String oName)
	{
		s_syncHashes.remove(oName);
		s_syncHashes.remove(oName.toLowerCase());
		return true;
	}

	/**
	 * A named map whose entries may expire.
	 */
	private static final class SyncHash implements ISyncHash
	{
		private final String name;
		private final int timeout;
		private final Map values;
		private final Map expiries;

		SyncHash(String sName, int iTimeout, int iSize)
		{
			name = sName;
			timeout = iTimeout;
			values = new HashMap(Math.max(iSize, 16));
			expiries = new HashMap();
		}

		public String getName()
		{
			return name;
		}

		public synchronized Object put(String key, Object value) throws NullPointerException
		{
			if (key == null || value == null)
				throw new NullPointerException("null key or value");
			return put(key, value, timeout > 0 ? new Date(System.currentTimeMillis() + timeout * 1000L) : null);
		}

		public synchronized Object put(String key, Object value, Calendar expiry)
		{
			return put(key, value, expiry == null ? null : expiry.getTime());
		}

		public synchronized Object put(String key, Object value, Date expiry)
		{
			if (expiry == null)
				expiries.remove(key);
			else
				expiries.put(key, expiry);
			return values.put(key, value);
		}

		public synchronized Object get(String key)
		{
			Date expiry = (Date) expiries.get(key);
			if (expiry != null && expiry.getTime() <= System.currentTimeMillis()) {
				remove(key);
				return null;
			}
			return values.get(key);
		}

		public synchronized void clear()
		{
			values.clear();
			expiries.clear();
		}

		public synchronized Object remove(String key)
		{
			expiries.remove(key);
			return values.remove(key);
		}

		public synchronized int size()
		{
			return values.size();
		}

		public synchronized Set keySet()
		{
			return new java.util.HashSet(values.keySet());
		}
	}

	/*
	 * Events
	 */
	private IFTEventManager eventManager()
	{
		return manager.iRequestObject.GetEventManager();
	}

	/**
	 * Makes an enabled event that runs the application logic sFlag with the parameters, on the
	 * times the ftTempVar list gives ("times").
	 */
	public boolean AppEvent(String sEventName, String sFlag, String sParams, FTValList ftTempVar)
	{
		IFTEventManager em = eventManager();
		String sTimes = ftTempVar == null ? null : ftTempVar.getValString("times");
		return em != null
				&& em.CreateEvent(manager, FTEventRecord.RequestEventRecord(sEventName, true, sTimes, sFlag, sParams));
	}

	/**
	 * Makes an enabled mail event sending the file oFile to oTo.
	 */
	public boolean EmailEvent(String eventName, String oTo, String oSubject, String oFile)
	{
		return EmailEvent(eventName, null, oTo, null, oSubject, oFile, null);
	}

	/**
	 * Makes an enabled mail event: oTo and oCc get the file oMessage as the body of the mail on
	 * the times oArgs gives ("times"), which may also give contenttype and charset (settings, not
	 * attachments); the event keeps no sender or subject, so oFrom and oSubject are not used.
	 */
	public boolean EmailEvent(String oName, String oFrom, String oTo, String oCc, String oSubject, String oMessage,
			FTValList oArgs)
	{
		IFTEventManager em = eventManager();
		StringBuilder to = new StringBuilder(ftUtil.safeString(oTo));
		if (ftUtil.goodString(oCc))
			to.append(to.length() > 0 ? "," : "").append(oCc);
		String sTimes = oArgs == null ? null : oArgs.getValString("times");
		String sType = oArgs == null ? null : oArgs.getValString("contenttype");
		String sCharset = oArgs == null ? null : oArgs.getValString("charset");
		return em != null && em.CreateEvent(manager,
				FTEventRecord.EMailEventRecord(oName, true, sTimes, to.toString(), oMessage, sType, sCharset, null));
	}

	public boolean DestroyEvent(String oName)
	{
		IFTEventManager em = eventManager();
		return em != null && em.DeleteEvent(manager, oName);
	}

	public boolean EnableEvent(String oName)
	{
		IFTEventManager em = eventManager();
		return em != null && em.EnableEvent(manager, oName);
	}

	public boolean DisableEvent(String oName)
	{
		IFTEventManager em = eventManager();
		return em != null && em.DisableEvent(manager, oName);
	}

	/**
	 * @return the event as a one-row list under the name sKey, or null when there is none
	 */
	public IList ReadEvent(String oEvent, String sKey)
	{
		IFTEventManager em = eventManager();
		FTEventRecord record = em == null ? null : em.GetEvent(manager, oEvent);
		if (record == null)
			return null;
		IList list = eventList(sKey, Arrays.asList(record));
		manager.addQuery(sKey, list);
		return list;
	}

	/**
	 * @return the events whose names match oName, of mail or request kind, as a list
	 */
	public IList QueryEvents(String oName, String start, Boolean isEmailEvent, String language)
	{
		IFTEventManager em = eventManager();
		if (em == null)
			return null;
		String sType = isEmailEvent == null ? null : isEmailEvent.booleanValue() ? "EMAIL" : "REQUEST";
		Collection records = em.QueryEvents(manager, oName, sType, null);
		return records == null ? null : eventList("events", records);
	}

	private static IList eventList(String sName, Collection records)
	{
		List rows = new ArrayList();
		for (Iterator it = records.iterator(); it.hasNext();) {
			FTEventRecord r = (FTEventRecord) it.next();
			Map row = new TreeMap();
			row.put("name", r.getName());
			row.put("type", r.getType() == null ? null : r.getType().name());
			row.put("enabled", String.valueOf(r.isEnabled()));
			row.put("times", r.getTimes());
			row.put("target", r.getRecipient());
			row.put("filename", r.getFilename());
			row.put("applogic", r.getApplogic());
			row.put("params", r.getParams());
			rows.add(row);
		}
		return new MapRowList(sName, rows);
	}

	/**
	 * Rows given as maps of column to value.
	 */
	private static final class MapRowList extends FSet
	{
		MapRowList(String sName, List rows)
		{
			rename(sName);
			colnames = new ArrayList();
			if (!rows.isEmpty())
				colnames.addAll(((Map) rows.get(0)).keySet());
			allocStorage(Math.max(rows.size(), 1), colnames.size());
			for (int r = 0; r < rows.size(); r++)
				for (Iterator it = ((Map) rows.get(r)).entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					setValue((String) e.getKey(), r + 1, e.getValue());
				}
			rowcount = rows.size();
		}
	}

	/**
	 * @return true when the request's session is the one of that id
	 */
	public boolean SessionExists(String oSessionID)
	{
		return manager.iRequestObject.getSession(false) && oSessionID != null
				&& oSessionID.equals(manager.iRequestObject.getSessionId());
	}

	/*
	 * JSP
	 */
	public IJSPObject deployJSPFile(String sName, String sFilename, StringBuffer oBuf)
	{
		IFTJSPManager jm = manager.iRequestObject.GetJSPManager();
		IntStatus status = new IntStatus();
		IJSPObject o = jm.deployJSPFile(sFilename, sName, status);
		if (o == null)
			jspError(jm, status, oBuf);
		return o;
	}

	public IJSPObject deployJSPData(String sName, String sJSPData, StringBuffer oBuf)
	{
		return deployJSPData(sJSPData.getBytes(StandardCharsets.UTF_8), sName, null, oBuf);
	}

	/**
	 * Deploys the JSP text under the name, in the zone when given.
	 */
	public IJSPObject deployJSPData(byte[] abData, String sName, String sZone, StringBuffer oBuf)
	{
		IFTJSPManager jm = manager.iRequestObject.GetJSPManager();
		IntStatus status = new IntStatus();
		IJSPObject o = jm.deployJSPData(abData, sName, sZone, status);
		if (o == null)
			jspError(jm, status, oBuf);
		return o;
	}

	private void jspError(IFTJSPManager jm, IntStatus status, StringBuffer oBuf)
	{
		manager.setError(status.value);
		if (oBuf != null)
			oBuf.append(jm.getError(status.value));
	}

	/*
	 * Request, URLs and pages
	 */
	public IServlet getIServlet()
	{
		return manager.iRequestObject.getIServlet();
	}

	/**
	 * @return a new unique id, a number (callers store it as an asset or row id)
	 */
	public String genID(boolean bToken)
	{
		return manager.genID();
	}

	public String getURL(IURLDefinition ud)
	{
		return ud instanceof Definition ? getURL((Definition) ud, null) : null;
	}

	public String getURL(Definition def, String sRequestType)
	{
		return manager.iRequestObject.getURL(def, sRequestType);
	}

	public String encode(String sValue, Map ht, boolean enc)
	{
		ContentServer cs = contentServer();
		return cs != null ? cs.encode(sValue, ht, enc) : manager.iRequestObject.encode(sValue, ht, enc);
	}

	/**
	 * Puts the parameters of the URL or query string into ht.
	 */
	public void decode(String sName, Map ht)
	{
		if (sName == null)
			return;
		int i = sName.indexOf('?');
		String sQuery = i >= 0 ? sName.substring(i + 1) : sName;
		for (String pair : sQuery.split("&")) {
			if (pair.length() == 0)
				continue;
			int j = pair.indexOf('=');
			try {
				String sKey = URLDecoder.decode(j < 0 ? pair : pair.substring(0, j), "UTF-8");
				ht.put(sKey, j < 0 ? "" : URLDecoder.decode(pair.substring(j + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				ht.put(pair, "");
			}
		}
	}

	/**
	 * @return the file name the current page is exported to
	 */
	public String diskFileName()
	{
		return diskFileName(null, (FTValList) null);
	}

	/**
	 * @return the file name in sDir of the current page run with args: the page name and the
	 *         sorted arguments, made safe for a file system
	 */
	public String diskFileName(String sDir, FTValList args)
	{
		StringBuilder sb = new StringBuilder(ftUtil.safeString(manager.param("pagename")));
		if (args != null) {
			for (Iterator it = new TreeMap(args).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append('_').append(e.getKey()).append('_').append(e.getValue());
			}
		}
		String sFile = sb.toString().replaceAll("[^A-Za-z0-9_.-]", "_") + ".html";
		return ftUtil.goodString(sDir) ? ftUtil.fileName(sDir, sFile) : sFile;
	}

	/**
	 * @return the file name in sDir given by the pattern, its variable references replaced
	 */
	public String diskFileName(String sDir, String pattern)
	{
		String sFile = ResolveVariables(pattern);
		return ftUtil.goodString(sDir) ? ftUtil.fileName(sDir, sFile) : sFile;
	}

	public PageData getPageData(String name)
	{
		ContentServer cs = contentServer();
		return cs == null ? null : cs.getPageData(name);
	}

	public boolean isCacheable(String name)
	{
		PageData pd = getPageData(name);
		return pd != null && pd.getCSCacheInfo() != null && pd.getCSCacheInfo().cacheable();
	}

	public String[] pageCriteriaKeys(String name)
	{
		PageData pd = getPageData(name);
		List criteria = pd == null ? null : pd.getPageCriteria();
		return criteria == null ? new String[0] : (String[]) criteria.toArray(new String[criteria.size()]);
	}

	/**
	 * @return the URL of the current page with the values of its page criteria
	 */
	public String pageURL()
	{
		String sPage = manager.param("pagename");
		FTValList args = new FTValList();
		String[] keys = pageCriteriaKeys(sPage);
		for (int i = 0; i < keys.length; i++)
			if (manager.param(keys[i]) != null)
				args.setValString(keys[i], manager.param(keys[i]));
		return pageURL(sPage, args);
	}

	public String pageURL(String name, FTValList args)
	{
		Map map = new HashMap();
		if (args != null)
			map.putAll(args);
		map.put("pagename", name);
		return encode(manager.cgipath() + "ContentServer", map, false);
	}

	/*
	 * Batched commands: the commands of a batch run in one transaction of the thread's pool
	 */
	public Object StartBatchContext()
	{
		manager.getDataConn();
		ConnectionPool pool = ConnectionPoolFactory.getConnectionPool();
		if (pool == null)
			return null;
		try {
			pool.beginTransaction();
			return pool;
		} catch (SQLException e) {
			manager.getDBLog().error("Unable to begin batch", e);
			return null;
		}
	}

	public boolean CommitBatchedCommands(Object oContext)
	{
		if (!(oContext instanceof ConnectionPool))
			return false;
		try {
			((ConnectionPool) oContext).commitTransaction();
			return true;
		} catch (SQLException e) {
			manager.getDBLog().error("Unable to commit batch", e);
			return false;
		}
	}

	public boolean RollbackBatchedCommands(Object oContext)
	{
		if (!(oContext instanceof ConnectionPool))
			return false;
		try {
			((ConnectionPool) oContext).rollbackTransaction();
			return true;
		} catch (SQLException e) {
			manager.getDBLog().error("Unable to roll back batch", e);
			return false;
		}
	}

	/*
	 * Debug flags: the debug level of the logs
	 */
	public boolean rsCacheDebug() { return LogFactory.getLog("oracle.wcsites.cache.resultset").isDebugEnabled(); }
	public boolean pgCacheDebug() { return manager.getPageCacheLog().isDebugEnabled(); }
	public boolean pastramiDebug() { return LogFactory.getLog("oracle.wcsites.sync").isDebugEnabled(); }
	public boolean xmlDebug() { return manager.getXMLLog().isDebugEnabled(); }
	public boolean syncDebug() { return LogFactory.getLog("oracle.wcsites.sync").isDebugEnabled(); }
	public boolean eventDebug() { return manager.getEventLog().isDebugEnabled(); }
	public boolean systemDebug() { return manager.getGenericLog().isDebugEnabled(); }
	public boolean dbDebug() { return manager.getDBLog().isDebugEnabled(); }
	public boolean sessionDebug() { return manager.getSessionLog().isDebugEnabled(); }
	public boolean timeDebug() { return manager.getTimeLog().isDebugEnabled(); }

	public boolean systemSession()
	{
		return manager.systemSession();
	}

	/**
	 * @return the cluster engine the container set as request attribute, or null
	 */
	public PastramiEngine getPastramiEngine()
	{
		Object o = manager.iRequestObject.getAttribute(PastramiEngine.class.getName());
		return o instanceof PastramiEngine ? (PastramiEngine) o : null;
	}

	/**
	 * @return the satellite server of that id, or null
	 */
	public Satellite getSatellite(String engine)
	{
		Set all = Satellite.getAll(this);
		for (Iterator it = all == null ? null : all.iterator(); it != null && it.hasNext();) {
			Satellite sat = (Satellite) it.next();
			if (sat.getId() != null && sat.getId().equals(engine))
				return sat;
		}
		return null;
	}

	public Object getAttribute(String name)
	{
		return manager.iRequestObject.getAttribute(name);
	}

	public Enumeration getAttributeNames()
	{
		return manager.iRequestObject.getAttributeNames();
	}

	public void removeAttribute(String name)
	{
		manager.iRequestObject.removeAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		manager.iRequestObject.setAttribute(name, value);
	}

	/**
	 * Ends the request: the manager gives back its connections and the request object closes.
	 */
	public void close()
	{
		manager.closeDown();
		manager.iRequestObject.close();
	}

	public String getNamespace()
	{
		return manager.iRequestObject.getNamespace();
	}

	public Principal getUserPrincipal()
	{
		return manager.iRequestObject.getUserPrincipal();
	}
}
