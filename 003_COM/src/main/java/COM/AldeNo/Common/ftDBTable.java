/*
 * One database table (catalog) as the engine sees it. grab reads the table's registration in
 * SystemInfo (kind, upload folder, ACL) and its columns from the database's meta data; the column
 * and field-type questions of the catalog manager, the lists and the security engine are answered
 * from that. The table creates, drops and rebuilds itself, and selects, inserts, updates and
 * deletes rows through JDBC with the values as statement parameters. Columns whose names start
 * with url are upload columns: they hold the path of a file under the upload folder (or, when
 * binary, its data). Result sets read from the table are cached through FResultCacher.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.ConnectionPool;
import com.ralbevex.cs.core.db.ConnectionPoolFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import oracle.sites.nio.nioPath;

public class ftDBTable extends FResultCacher
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	/**
	 * The catalog of the registered tables.
	 */
	public static final String SYSINFO = "SystemInfo";

	/**
	 * A column of the table.
	 */
	private static final class Col
	{
		final String name;
		int type = Types.VARCHAR;
		int size = 0;
		int scale = 0;
		boolean nullable = true;
		String typeName = "VARCHAR";

		Col(String name)
		{
			this.name = name;
		}
	}

	protected ftAppLogic app;
	protected boolean grabbed = false;

	private final String name;
	private final List cols = new ArrayList();	// Col, in table order
	private String systable = null;
	private String defdir = null;
	private String acl = null;
	private String primaryKey = null;
	private String lastError = null;
	private Map row = null;	// the row tablePrepare starts, column -> value

	public ftDBTable(ftAppLogic app, String name)
	{
		super(name, app.getFResultCacherConfig(name));
		this.app = app;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/*
	 * JDBC
	 */
	/**
	 * @return the connection pool of the data source (cs.dsn)
	 * @throws SQLException if there is none
	 */
	private ConnectionPool pool() throws SQLException
	{
		app.getDataConn();
		ConnectionPool pool = ConnectionPoolFactory.getNamedConnectionPool(ftUtil.safeString(app.getProperty("cs.dsn")));
		if (pool == null && (pool = ConnectionPoolFactory.getConnectionPool()) == null)
			throw new SQLException("No connection pool for data source " + app.getProperty("cs.dsn"));
		return pool;
	}

	private static void bind(PreparedStatement ps, List params) throws SQLException
	{
		for (int i = 0; i < params.size(); i++) {
			Object o = params.get(i);
			if (o instanceof byte[])
				ps.setBytes(i + 1, (byte[]) o);
			else
				ps.setObject(i + 1, o);
		}
	}

	/**
	 * @return the database's message of the last statement run, null if it went through
	 */
	public String getLastError()
	{
		return lastError;
	}

	/**
	 * Runs a statement that returns no rows.
	 *
	 * @return the number of rows changed, -1 on error (the error is logged and set on the app)
	 */
	protected int execute(String sql, List params)
	{
		lastError = null;
		ConnectionPool pool = null;
		Connection con = null;
		try {
			con = (pool = pool()).getConnection();
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				bind(ps, params);
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.error("Error running " + sql + " on " + name, e);
			app.setError(-100);
			lastError = e.getMessage();
			return -1;
		} finally {
			release(pool, con);
		}
	}

	/**
	 * Runs a select and reads up to iMaxRows rows (all when 0 or less).
	 *
	 * @return the rows, null on error
	 */
	protected IDBResult query(String sql, List params, int iMaxRows)
	{
		ConnectionPool pool = null;
		Connection con = null;
		try {
			con = (pool = pool()).getConnection();
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				bind(ps, params);
				if (iMaxRows > 0)
					ps.setMaxRows(iMaxRows);
				ResultSet rs = ps.executeQuery();
				try {
					return new DBResult(rs, iMaxRows);
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			log.debug("Error running " + sql + " on " + name, e);
			return null;
		} finally {
			release(pool, con);
		}
	}

	private static void release(ConnectionPool pool, Connection con)
	{
		if (pool != null && con != null) {
			try {
				pool.releaseConnection(con);
			} catch (SQLException e) {
				log.error("Error releasing connection", e);
			}
		}
	}

	/*
	 * Reading the table's definition
	 */

	/**
	 * Reads the table's registration and columns.
	 *
	 * @return true if the table exists
	 */
	public boolean grab()
	{
		IDBResult info = query("SELECT * FROM " + SYSINFO + " WHERE tblname=?", Collections.singletonList(name), 1);
		if (info != null && info.HasData()) {
			systable = info.GetColumnValueString("systable");
			defdir = info.GetColumnValueString("defdir");
			acl = info.GetColumnValueString("acl");
		}
		ConnectionPool pool = null;
		Connection con = null;
		try {
			con = (pool = pool()).getConnection();
			List found = new ArrayList();
			PreparedStatement ps = con.prepareStatement("SELECT * FROM " + name + " WHERE 1=0");
			try {
				ResultSetMetaData md = ps.executeQuery().getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Col c = new Col(app.forceLower() ? md.getColumnName(i).toLowerCase() : md.getColumnName(i));
					c.type = md.getColumnType(i);
					c.size = md.getPrecision(i);
					c.scale = md.getScale(i);
					c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
					c.typeName = md.getColumnTypeName(i);
					found.add(c);
				}
			} finally {
				ps.close();
			}
			DatabaseMetaData dmd = con.getMetaData();
			primaryKey = null;
			for (String sTable : new String[] {name, name.toUpperCase(), name.toLowerCase()}) {
				ResultSet rs = dmd.getPrimaryKeys(null, null, sTable);
				try {
					while (rs.next())
						primaryKey = (primaryKey == null ? "" : primaryKey + ",")
								+ (app.forceLower() ? rs.getString("COLUMN_NAME").toLowerCase() : rs.getString("COLUMN_NAME"));
				} finally {
					rs.close();
				}
				if (primaryKey != null)
					break;
			}
			cols.clear();
			cols.addAll(found);
			grabbed = true;
		} catch (SQLException e) {
			log.debug("Table " + name + " not found: " + e.getMessage());
			grabbed = false;
		} finally {
			release(pool, con);
		}
		return grabbed;
	}

	public boolean isGrabbed()
	{
		return grabbed;
	}

	/**
	 * Reads the columns unless done already.
	 */
	protected void ensureCols()
	{
		if (!grabbed)
			grab();
	}

	/**
	 * Names a column the table is known to have before it is read.
	 *
	 * @param iSize the column's size, -1 if not known
	 */
	protected void addColName(String sName, int iSize)
	{
		if (findCol(sName) < 0) {
			Col c = new Col(sName);
			c.size = Math.max(iSize, 0);
			cols.add(c);
		}
	}

	/**
	 * @return true if the table is in the list of revision tracked tables
	 */
	public boolean isTracked()
	{
		IDBResult rs = query("SELECT tblname FROM RTInfo WHERE tblname=?", Collections.singletonList(name), 1);
		return rs != null && rs.HasData();
	}

	/*
	 * The kind of table
	 */
	public boolean systemt()
	{
		return "yes".equals(systable);
	}

	public boolean foreign()
	{
		return "fgn".equals(systable);
	}

	public boolean object()
	{
		return "obj".equals(systable);
	}

	/**
	 * @return true if the table makes the keys of its rows
	 */
	public boolean autoKey()
	{
		return false;
	}

	/**
	 * @return true for the engine's own tables, which come with the system
	 */
	public boolean canned()
	{
		return false;
	}

	/**
	 * @return true if the table keeps uploaded files in its folder
	 */
	protected boolean seedir()
	{
		return ftUtil.goodString(defdir);
	}

	/**
	 * @return the upload folder of the table
	 */
	public String getDocBase()
	{
		return defdir;
	}

	/**
	 * @return the ACL names of the table, each mapped to itself; empty if it has none
	 */
	public Map getACL()
	{
		Map result = new TreeMap();
		if (!grabbed)
			grab();
		if (ftUtil.goodString(acl)) {
			for (Iterator it = ftUtil.arguments(new ArrayList(), acl, ",").iterator(); it.hasNext();) {
				String s = ((String) it.next()).trim();
				if (s.length() > 0)
					result.put(s, s);
			}
		}
		return result;
	}

	/**
	 * @return the key column(s) of the table: the primary key, else the first column
	 */
	public String getKey()
	{
		ensureCols();
		if (primaryKey != null)
			return primaryKey;
		return cols.isEmpty() ? null : ((Col) cols.get(0)).name;
	}

	/*
	 * Columns
	 */
	public int getColumnCount()
	{
		return cols.size();
	}

	public String getColName(int i)
	{
		return i >= 0 && i < cols.size() ? ((Col) cols.get(i)).name : null;
	}

	/**
	 * @return the index of the column, from 0, or -1
	 */
	public int findCol(String sName)
	{
		for (int i = 0; sName != null && i < cols.size(); i++) {
			if (((Col) cols.get(i)).name.equalsIgnoreCase(sName))
				return i;
		}
		return -1;
	}

	public int GetColNum(String sName)
	{
		ensureCols();
		return findCol(sName);
	}

	/**
	 * @return the column names joined by commas
	 */
	public String whatlist()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(((Col) cols.get(i)).name);
		}
		return sb.toString();
	}

	private Col col(int i)
	{
		return i >= 0 && i < cols.size() ? (Col) cols.get(i) : null;
	}

	/**
	 * @return the size of the column, 0 if there is no such column
	 */
	public int getColSize(String sName)
	{
		Col c = col(findCol(sName));
		return c == null ? 0 : c.size;
	}

	/**
	 * @return the SQL type of the column, such as VARCHAR(255)
	 */
	public String sqlFromCol(String sName)
	{
		Col c = col(findCol(sName));
		if (c == null)
			return null;
		if (fieldIsText(findCol(sName)) && c.type != Types.CLOB && c.type != Types.LONGVARCHAR)
			return c.typeName + "(" + c.size + ")";
		return c.typeName;
	}

	public boolean fieldIsUpload(String f)
	{
		String s = f == null ? "" : f.toLowerCase();
		return s.startsWith("url") && !s.endsWith("_file");
	}

	public boolean fieldIsUpload(int iColumn)
	{
		return fieldIsUpload(getColName(iColumn));
	}

	public boolean fieldIsStatus(String f)
	{
		return "status".equalsIgnoreCase(f);
	}

	public boolean fieldIsDateTime(int i)
	{
		Col c = col(i);
		return c != null && (c.type == Types.DATE || c.type == Types.TIME || c.type == Types.TIMESTAMP);
	}

	public boolean fieldIsText(int i)
	{
		Col c = col(i);
		return c != null && (c.type == Types.CHAR || c.type == Types.VARCHAR || c.type == Types.LONGVARCHAR
				|| c.type == Types.CLOB || c.type == Types.NCHAR || c.type == Types.NVARCHAR || c.type == Types.NCLOB);
	}

	public boolean fieldIsBinary(int i)
	{
		Col c = col(i);
		return c != null && (c.type == Types.BLOB || c.type == Types.BINARY || c.type == Types.VARBINARY
				|| c.type == Types.LONGVARBINARY);
	}

	public boolean fieldIsNumber(int i)
	{
		Col c = col(i);
		return c != null && (c.type == Types.INTEGER || c.type == Types.BIGINT || c.type == Types.SMALLINT
				|| c.type == Types.TINYINT || ((c.type == Types.NUMERIC || c.type == Types.DECIMAL) && c.scale == 0));
	}

	public boolean fieldIsDouble(int i)
	{
		Col c = col(i);
		return c != null && (c.type == Types.DOUBLE || c.type == Types.FLOAT || c.type == Types.REAL
				|| ((c.type == Types.NUMERIC || c.type == Types.DECIMAL) && c.scale != 0));
	}

	public boolean fieldNullsAllowed(int i)
	{
		Col c = col(i);
		return c != null && c.nullable;
	}

	/**
	 * @return the indexes of the table, one String[] {index name, type, column, non-unique,
	 *         position} per indexed column
	 */
	public ArrayList getIndices()
	{
		ArrayList result = new ArrayList();
		ConnectionPool pool = null;
		Connection con = null;
		try {
			con = (pool = pool()).getConnection();
			DatabaseMetaData dmd = con.getMetaData();
			for (String sTable : new String[] {name, name.toUpperCase(), name.toLowerCase()}) {
				ResultSet rs = dmd.getIndexInfo(null, null, sTable, false, false);
				try {
					while (rs.next()) {
						if (rs.getString("INDEX_NAME") != null)
							result.add(new String[] {rs.getString("INDEX_NAME"), rs.getString("TYPE"),
									rs.getString("COLUMN_NAME"), rs.getString("NON_UNIQUE"), rs.getString("ORDINAL_POSITION")});
					}
				} finally {
					rs.close();
				}
				if (!result.isEmpty())
					break;
			}
		} catch (SQLException e) {
			log.error("Error reading indexes of " + name, e);
		} finally {
			release(pool, con);
		}
		return result;
	}

	/*
	 * Caching
	 */

	/**
	 * Reads whether cached result sets expire a fixed time after they were stored
	 * (cc.<name>Abs, else cc.cacheResultsAbs).
	 */
	protected void getCacheAbs()
	{
		String s = app.getProperty("cc." + name + "Abs");
		bCacheAbs = "true".equals(ftUtil.goodString(s) ? s : app.getProperty("cc.cacheResultsAbs"));
	}

	/**
	 * Reads whether the cache is kept in step across servers (off with cc.cacheNoSync).
	 */
	protected void getCacheSync()
	{
		bCacheNoSync = "true".equals(app.getProperty("cc.cacheNoSync"));
	}

	/*
	 * Creating and dropping
	 */

	/**
	 * Creates the table with the columns and constraints of oList (ColumnElements) and
	 * registers it in SystemInfo with the uploadDir and aclList of the request.
	 */
	public boolean createTable(List oList)
	{
		return createTable(oList, object());
	}

	/**
	 * @param bObject true for an object table
	 */
	public boolean createTable(List oList, boolean bObject)
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
		for (int i = 0; i < oList.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(oList.get(i).toString());
		}
		sql.append(')');
		if (execute(sql.toString(), Collections.EMPTY_LIST) < 0)
			return false;
		// SystemInfo registers itself too, so its ACL guards table creation
		IDBResult info = query("SELECT tblname FROM " + SYSINFO + " WHERE tblname=?", Collections.singletonList(name), 1);
		if (info == null || !info.HasData()) {
			String kind = app.param("systable");
			if (!ftUtil.goodString(kind))
				kind = bObject ? "obj" : systemt() ? "yes" : foreign() ? "fgn" : "no";
			execute("INSERT INTO " + SYSINFO + " (tblname, systable, defdir, acl) VALUES (?,?,?,?)",
					Arrays.asList(new Object[] {name, kind, app.param("uploadDir"), app.param("aclList")}));
		}
		return grab();
	}

	/**
	 * Drops the table and its registration.
	 *
	 * @param bDeleteFiles true to delete the files in the upload folder as well
	 */
	public boolean deleteTable(boolean bDeleteFiles)
	{
		if (!grabbed)
			grab();
		if (execute("DROP TABLE " + name, Collections.EMPTY_LIST) < 0)
			return false;
		execute("DELETE FROM " + SYSINFO + " WHERE tblname=?", Collections.singletonList(name));
		if (bDeleteFiles && seedir()) {
			try {
				Path dir = nioPath.get(defdir);
				if (Files.isDirectory(dir)) {
					List files = new ArrayList();
					Files.walk(dir).forEach(files::add);
					Collections.reverse(files);
					for (Iterator it = files.iterator(); it.hasNext();)
						Files.deleteIfExists((Path) it.next());
				}
			} catch (IOException e) {
				log.error("Error deleting the files of " + name, e);
			}
		}
		killCacheHash();
		destroy();
		return true;
	}

	/**
	 * Renames the table and its registration.
	 */
	public boolean rename(String sNewName)
	{
		if (execute("ALTER TABLE " + name + " RENAME TO " + sNewName, Collections.EMPTY_LIST) < 0)
			return false;
		execute("UPDATE " + SYSINFO + " SET tblname=? WHERE tblname=?", Arrays.asList(new Object[] {sNewName, name}));
		killCacheHash();
		destroy();
		return true;
	}

	/**
	 * Adds the columns (ColumnElements) to the table, or drops the named ones.
	 */
	public boolean alter(boolean bDrop, List oList)
	{
		for (Iterator it = oList.iterator(); it.hasNext();) {
			Object o = it.next();
			if (execute("ALTER TABLE " + name + (bDrop ? " DROP COLUMN " : " ADD ") + o, Collections.EMPTY_LIST) < 0)
				return false;
		}
		killCacheHash();
		return grab();
	}

	public boolean createIndex(String sIndex, List columns, boolean bUnique)
	{
		StringBuilder sql = new StringBuilder("CREATE ").append(bUnique ? "UNIQUE " : "").append("INDEX ").append(sIndex)
				.append(" ON ").append(name).append(" (");
		for (Iterator it = columns.iterator(); it.hasNext();)
			sql.append((String) it.next()).append(it.hasNext() ? "," : ")");
		return execute(sql.toString(), Collections.EMPTY_LIST) >= 0;
	}

	public boolean dropIndex(String sIndex)
	{
		return execute("DROP INDEX " + sIndex, Collections.EMPTY_LIST) >= 0;
	}

	/**
	 * Forgets what was read of the table, so the request reads it again.
	 */
	public void destroy()
	{
		cols.clear();
		grabbed = false;
		primaryKey = null;
		app.nukeTable(name);
	}

	/**
	 * Checks the table's columns against what this version needs, rebuilding it if they fall
	 * short.
	 *
	 * @return true if the table is right
	 */
	public boolean updateDB()
	{
		return true;
	}

	/**
	 * Rebuilds the table with this version's definition and copies its rows into it.
	 */
	protected boolean recreate()
	{
		IDBResult rs = selectTo(new ConditionalExpression(), null, false, null, null, -1, null);
		if (rs == null)
			return false;
		try {
			FResultSet frs = graboldrows(rs);
			if (execute("DROP TABLE " + name, Collections.EMPTY_LIST) < 0)
				return false;
			cols.clear();
			grabbed = false;
			if (!createTable(new ArrayList()))
				return false;
			recreaterows(frs, name, name + "_save");
			killCacheHash();
			return true;
		} catch (Exception e) {
			log.error("Error rebuilding table " + name, e);
			return false;
		} finally {
			rs.Release();
		}
	}

	/**
	 * @return the rows of the old table, read before it is dropped
	 */
	protected FResultSet graboldrows(IDBResult rs)
	{
		return new FResultSet(app, rs, true, -1, this);
	}

	/**
	 * Adds the old rows to the rebuilt table.
	 */
	protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception
	{
		for (int r = 1; r <= frs.getRowCount(); r++) {
			if (!frs.setRow(r))
				throw new Exception("Attempt to move to unknown row (" + r + ") " + tname);
			if (!tablePrepare())
				throw new Exception("Error attempting addrow " + tname);
			for (int i = 0; i < frs.numColumns(); i++) {
				String c = frs.getColumnName(i);
				if (findCol(c) >= 0)
					row.put(getColName(findCol(c)), frs.getObject(c));
			}
			if (!tableAddRow(null))
				log.error("Error copying row " + r + " of table " + tname);
		}
	}

	/*
	 * Rows
	 */

	/**
	 * Starts a new row for tableSet... and tableAddRow.
	 */
	protected boolean tablePrepare()
	{
		ensureCols();
		row = new LinkedHashMap();
		return grabbed;
	}

	protected void tableSetText(String sCol, String sValue)
	{
		row.put(sCol, sValue);
	}

	protected void tableSetLong(String sCol, String sValue)
	{
		row.put(sCol, sValue == null ? null : Long.valueOf(sValue.trim()));
	}

	/**
	 * Inserts the row started by tablePrepare.
	 */
	protected boolean tableAddRow(IDBTrans batch)
	{
		boolean b = insert(row);
		row = null;
		return b;
	}

	private boolean insert(Map values)
	{
		if (values.isEmpty())
			return false;
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(name).append(" (");
		StringBuilder marks = new StringBuilder();
		for (Iterator it = values.keySet().iterator(); it.hasNext();) {
			sql.append((String) it.next());
			marks.append('?');
			if (it.hasNext()) {
				sql.append(',');
				marks.append(',');
			}
		}
		sql.append(") VALUES (").append(marks).append(')');
		boolean b = execute(sql.toString(), new ArrayList(values.values())) == 1;
		if (b)
			killCacheHash();
		return b;
	}

	/**
	 * Checks a value for a column before it is written.
	 *
	 * @param type the column's FTVAL type code
	 * @return the value to write
	 */
	protected String validateParam(int colnum, String n, String v, int type) throws Exception
	{
		if (v != null && v.length() > 0 && fieldIsNumber(colnum)) {
			try {
				Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new Exception("Invalid number for column " + n + ": " + v);
			}
		}
		if (v != null && fieldIsText(colnum) && getColSize(n) > 0 && v.length() > getColSize(n))
			throw new Exception("Value too long for column " + n);
		return v;
	}

	/**
	 * @return true if the user may update the row through the list without write rights
	 */
	public boolean allowUpdateRow(FTValList val)
	{
		return false;
	}

	/**
	 * Gets a new row ready, filling oMap with what the caller needs to write it.
	 *
	 * @return true if the table exists
	 */
	public boolean allocateRow(Map oMap)
	{
		oMap.put("tablename", name);
		return grabbed || grab();
	}

	/**
	 * @return the values of the list for the columns of the table, validated; upload data is
	 *         written to the upload folder (under a new name for the columns in asNewFile) and the
	 *         column gets the file's path; a binary column gets the data itself
	 */
	protected Map values(FTValList lst, Collection asNewFile) throws Exception
	{
		ensureCols();
		Map values = new LinkedHashMap();
		for (int i = 0; i < cols.size(); i++) {
			String c = ((Col) cols.get(i)).name;
			byte[] data = lst.getValBLOB(c);
			if (data != null && (fieldIsUpload(c) || fieldIsBinary(i))) {
				if (fieldIsBinary(i)) {
					values.put(c, data);
				} else {
					String sFile = lst.getValString(c + "_file");
					String spec = ftUtil.goodString(sFile) ? sFile : c + ".bin";
					if (asNewFile != null && asNewFile.contains(c))
						spec = app.genID() + "_" + ftUtil.fileFromSpec(spec);
					Path p = nioPath.get(ftUtil.fileName(defdir, spec));
					if (p.getParent() != null)
						Files.createDirectories(p.getParent());
					Files.write(p, data);
					values.put(c, spec);
				}
				continue;
			}
			String v = lst.getValString(c);
			if (v == null)
				continue;
			v = validateParam(i, c, v, DBResult.ftvalType(((Col) cols.get(i)).type));
			Object o = v;
			if (v != null && v.length() == 0 && !fieldIsText(i))
				o = null;
			else if (v != null && fieldIsNumber(i))
				o = Long.valueOf(v.trim());
			else if (v != null && fieldIsDouble(i))
				o = Double.valueOf(v.trim());
			values.put(c, o);
		}
		return values;
	}

	/**
	 * Inserts a row with the values of the list.
	 */
	public boolean insertRow(FTValList lst)
	{
		try {
			return insert(values(lst, null));
		} catch (Exception e) {
			log.error("Error adding a row to " + name, e);
			app.setError(-100);
			return false;
		}
	}

	/**
	 * Updates the rows matching where with the values of the list.
	 *
	 * @return true if a row was changed
	 */
	public boolean updateRow(ConditionalExpression where, FTValList lst, String sVerb)
	{
		return updateRow(where, lst, sVerb, false, null, null, null);
	}

	/**
	 * Updates the rows matching where with the values of the list.
	 *
	 * @param bSilent true to set no error when no row matches
	 * @param asNewFile the upload columns whose data goes to a new file
	 * @param mOldFile the files (upload column -> path) the rows had, deleted once the new ones are
	 *            written
	 * @return true if a row was changed
	 */
	public boolean updateRow(ConditionalExpression where, FTValList lst, String sVerb, boolean bSilent, Collection asNewFile,
			Map mOldFile, IDBTrans batch)
	{
		Map values;
		try {
			values = values(lst, asNewFile);
		} catch (Exception e) {
			log.error("Error in " + sVerb + " of " + name, e);
			app.setError(-100);
			return false;
		}
		if (values.isEmpty())
			return false;
		StringBuilder sql = new StringBuilder("UPDATE ").append(name).append(" SET ");
		for (Iterator it = values.keySet().iterator(); it.hasNext();) {
			sql.append((String) it.next()).append("=?");
			if (it.hasNext())
				sql.append(',');
		}
		List params = new ArrayList(values.values());
		if (where != null && !where.isEmpty()) {
			sql.append(" WHERE ").append(where.getSQL());
			params.addAll(where.getParameters());
		}
		int n = execute(sql.toString(), params);
		if (n == 0 && !bSilent)
			app.setError(-101);
		if (n > 0) {
			killCacheHash();
			for (Iterator it = mOldFile == null ? Collections.EMPTY_LIST.iterator() : mOldFile.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (values.containsKey(e.getKey()) && e.getValue() != null && !e.getValue().equals(values.get(e.getKey()))) {
					try {
						Files.deleteIfExists(nioPath.get(ftUtil.fileName(defdir, (String) e.getValue())));
					} catch (IOException ex) {
						log.error("Error deleting file " + e.getValue() + " of " + name, ex);
					}
				}
			}
		}
		return n > 0;
	}

	/**
	 * Deletes the rows matching where.
	 *
	 * @param bDeleteFiles true to delete their uploaded files as well
	 * @return true if a row was deleted
	 */
	public boolean deleteRow(ConditionalExpression where, boolean bDeleteFiles)
	{
		if (bDeleteFiles && seedir()) {
			IDBResult rs = selectTo(where, null, false, null, null, -1, null);
			for (int r = 1; rs != null && rs.MoveTo(r); r++) {
				for (int i = 0; i < cols.size(); i++) {
					String c = ((Col) cols.get(i)).name;
					String v = fieldIsUpload(c) && !fieldIsBinary(i) ? rs.GetColumnValueString(c) : null;
					try {
						if (ftUtil.goodString(v))
							Files.deleteIfExists(nioPath.get(ftUtil.fileName(defdir, v)));
					} catch (IOException e) {
						log.error("Error deleting file " + v + " of " + name, e);
					}
				}
			}
		}
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(name);
		List params = new ArrayList();
		if (where != null && !where.isEmpty()) {
			sql.append(" WHERE ").append(where.getSQL());
			params.addAll(where.getParameters());
		}
		int n = execute(sql.toString(), params);
		if (n == 0)
			app.setError(-101);
		if (n > 0)
			killCacheHash();
		return n > 0;
	}

	/**
	 * Selects rows.
	 *
	 * @param sWhat the columns, * when null
	 * @param bDistinct true for distinct rows
	 * @param sFrom the table, this one when null
	 * @param sOrderBy the order, none when null
	 * @param iMaxRows the most rows to read, all when 0 or less
	 * @return the rows, null on error
	 */
	public IDBResult selectTo(ConditionalExpression where, String sWhat, boolean bDistinct, String sFrom, String sOrderBy,
			int iMaxRows, IDBTrans batch)
	{
		StringBuilder sql = new StringBuilder("SELECT ");
		if (bDistinct)
			sql.append("DISTINCT ");
		sql.append(ftUtil.goodString(sWhat) ? sWhat : "*").append(" FROM ").append(ftUtil.goodString(sFrom) ? sFrom : name);
		List params = new ArrayList();
		if (where != null && !where.isEmpty()) {
			sql.append(" WHERE ").append(where.getSQL());
			params.addAll(where.getParameters());
		}
		if (ftUtil.goodString(sOrderBy))
			sql.append(" ORDER BY ").append(sOrderBy);
		app.perfNumberOfQueries++;
		return query(sql.toString(), params, iMaxRows);
	}

	/**
	 * @param bLike true to match the value as a LIKE pattern
	 * @return the condition that the column has the value
	 */
	public ConditionalExpression condition(String sCol, String sValue, boolean bLike)
	{
		return new ConditionalExpression().add(new ComparisonCondition(qualified(sCol), bLike ? Operator.LIKE : Operator.EQUAL, sValue));
	}

	/**
	 * @return the column name qualified with the table name
	 */
	public String qualified(String sCol)
	{
		return name + "." + sCol;
	}

	/**
	 * @return the condition that every field of the list that is a column of the table has its
	 *         value
	 */
	public ConditionalExpression conditionFromList(FTValList lst)
	{
		ensureCols();
		ConditionalExpression where = new ConditionalExpression();
		for (Enumeration e = lst.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			int i = findCol(k);
			if (i >= 0 && !fieldIsUpload(k) && lst.getValString(k) != null)
				where.add(new ComparisonCondition(qualified(getColName(i)), Operator.EQUAL, lst.getValString(k)));
		}
		return where;
	}
}
