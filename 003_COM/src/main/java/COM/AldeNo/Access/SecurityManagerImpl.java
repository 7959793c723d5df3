/*
 * Keeps access rules in the FW_CSSecurityConfig table, where each row ties a site, object type,
 * subtype, name and action to a comma-separated list of groups. install and deinstall create or
 * drop that table through the catalog manager. setPrivilege removes any matching row and then adds
 * a new one. hasPrivilege and getGroups read rows through _executeQuery, and hasPrivilege falls
 * back to the "_ANY_" name. Every write ends in flushCache so cached pages reflect the change. The
 * static SQL strings are only set in the constructor, so an instance must be built before any
 * query runs.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Utils;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.ActionEnum;
import com.ralbevex.cs.core.security.CSObject;
import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.ralbevex.cs.core.security.GroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityManagerImpl implements com.ralbevex.cs.core.security.SecurityManager {
	/**
	 * {@link ICS} object, execution environment variable.
	 */
	protected ICS ics;
	/**
	 * Internal storage table for this security config
	 */
	protected final String storageTable = "FW_CSSecurityConfig";
	/**
	 * SQL statement used to select security configuration; the conditions are
	 * appended per query. It is set up in the constructor.
	 */
	protected static String selectSQL;
	/**
	 * SQL statement used to find if storage table exist.
	 */
	protected static String tableExistSQL;


	/**
	 * SQL statement used to delete rows from the table.
	 */
	protected static String removeSQL;

	/**
	 * name of the system table that lists the existing tables.
	 */
	protected static final String SystemInfo = "SystemInfo";

	/**
	 * The storage directory, for catalog manager purpose
	 */
	private String storageDir = "/";

	/**
	 * site column name.
	 */
	protected static final String SITE = "site";
	/**
	 * size constraint on site column.
	 */
	protected static final String SITEINFO = "(255)";
	/**
	 * object type column name.
	 */
	protected static final String TYPE = "objecttype";
	/**
	 * size constraint on object type column.
	 */
	protected static final String TYPEINFO = "(255)";
	/**
	 * object sub type column name.
	 */
	protected static final String SUBTYPE = "objectsubtype";
	/**
	 * size constraint on object sub type column.
	 */
	protected static final String SUBTYPEINFO = "(255)";
	/**
	 * object name column name.
	 */
	protected static final String NAME = "objectname";
	/**
	 * size constraint on object name column.
	 */
	protected static final String NAMEINFO = "(255)";
	/**
	 * groups column name.
	 */
	protected static final String GROUP = "accessgroups";
	/**
	 * groups column size constraint.
	 */
	protected static final String GROUPINFO = "(2000)";
	/**
	 * action column name.
	 */
	protected static final String ACTION = "action";
	/**
	 * size constraint for column 'action'.
	 */
	protected static final String ACTIONINFO = "(255)";
	/**
	 * properties column name.
	 */
	protected static final String PROPERTIES = "properties";
	/**
	 * size constraint for column 'properties'.
	 */
	protected static final String PROPERTIESINFO = "(2000)";

	/**
	 * Selects every row of the storage table; listAllConfigs uses it when no object narrows the
	 * query.
	 */
	private static String SelectAllSQL;

    /**
     * Page id that flushCache marks, so cached output built from the stored configs is dropped
     * after each change.
     */
    public static final String elementName = "ralbevex/getAllSecurityConfigs";


	/**
	 * Every instance assigns the same static SQL strings, because storageTable never changes.
	 */
	public SecurityManagerImpl(ICS ics) {
		assert null != ics;
		this.ics = ics;

		tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + storageTable + "'";

		selectSQL = "SELECT * FROM " + storageTable + " WHERE ";

		removeSQL = "DELETE FROM " + storageTable + " WHERE ";
		
		SelectAllSQL = "SELECT * FROM " + storageTable;
	}

	/**
	 * Looks the storage table up by name in SystemInfo; the statement has no parameters, and a
	 * null or empty result counts as absent.
	 */
	protected boolean isTableExist() {
		boolean ret = false;

		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();

		IList result = ics.SQL(stmt, param, false);

		if (null != result && result.hasData())
			ret = true;

		return ret;
	}

	/**
	 * Delete the internal storage table for security config.
	 */
	protected void deleteTbl() throws Exception {

		// The table is only dropped when it exists, so calling deinstall twice does no harm.
		boolean tableExists = isTableExist();

		if (tableExists) {
			FTValList lst = new FTValList();

			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);

			callCatalogManager(lst);
		}
	}

	/**
	 * Create the internal storage table for security config.
	 */
	protected void createTbl() throws Exception {
		boolean tableExists = isTableExist();
		if (!tableExists) {
			// Each column type is the varchar type read from the cc.varchar property with the
			// column size appended, for example that type followed by "(2000)" for accessgroups.
			String varcharValue = KeyValueStoreProvider.getStore().getValue("cc.varchar").toString();
			FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("uploadDir", storageDir);

            // doing this one by one to keep sequence ordered.
            lst.setValString("colname0", SITE);
            lst.setValString("colvalue0", varcharValue + SITEINFO);

            lst.setValString("colname1", TYPE);
            lst.setValString("colvalue1", varcharValue + TYPEINFO);

            lst.setValString("colname2", SUBTYPE);
            lst.setValString("colvalue2", varcharValue + SUBTYPEINFO);

            lst.setValString("colname3", NAME);
            lst.setValString("colvalue3", varcharValue + NAMEINFO);

            lst.setValString("colname4", GROUP);
            lst.setValString("colvalue4", varcharValue + GROUPINFO);

            lst.setValString("colname5", ACTION);
            lst.setValString("colvalue5", varcharValue + ACTIONINFO);

            lst.setValString("colname6", PROPERTIES);
            lst.setValString("colvalue6", varcharValue + PROPERTIESINFO);

			callCatalogManager(lst);
		}
	}

	/**
	 * createTbl checks for the table first, so repeated installs leave an existing table and its
	 * rows untouched.
	 */
	public void install() throws Exception {
		createTbl();
	}

	public void deinstall() throws Exception {
		deleteTbl();
	}

    /**
     * An empty table gives an empty list, because _getMap skips results without data.
     */
    public List<Map<String, Object>> listAllConfigs() throws com.ralbevex.cs.core.security.SecurityException {
        PreparedStmt stmt = new PreparedStmt(SelectAllSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();

        IList rows = ics.SQL(stmt, param, true);
        
        return _getMap(rows);
    }

	/**
	 * Clears errno first so a code left by an earlier call cannot be mistaken for this one. A
	 * false return throws with the current errno, and a true return still throws unless errno is 0
	 * or -101.
	 */
	protected void callCatalogManager(FTValList lst) throws Exception {
		ics.ClearErrno();

		if (!ics.CatalogManager(lst)) {
			int t = ics.GetErrno();
			throw new Exception("Error: errno=" + t + " on call to catalog manager for table '" + storageTable + "'");
		}

		// check error code just to make sure. 0 => OK, -101 is tolerated as well
		int t = ics.GetErrno();
		if (t != 0 && t != -101) {
			throw new Exception("Error: errno=" + t + " on call to catalog manager for table '" + storageTable + "'");
		}

	}

	/**
	 * Stops at the first group that has the privilege; an empty list gives false. Each group may
	 * cost two queries through hasPrivilege.
	 */
	public boolean anyGroupHasPrivilege(List<String> groups, ActionEnum action, CSObject object)
			throws com.ralbevex.cs.core.security.SecurityException {

		for (String group : groups) {
			if (hasPrivilege(group, action, object))
				return true;
		}

		return false;
	}

	/**
	 * First checks the row for the exact object name, then the row for the same site, type and
	 * subtype with the name "_ANY_". For example, if "Editors" is missing for name "home" but
	 * listed for "_ANY_", the result is true. Group names are compared exactly, with no trimming
	 * of the split values.
	 */
	public boolean hasPrivilege(String group, ActionEnum action, CSObject object)
			throws com.ralbevex.cs.core.security.SecurityException {

		List<String> groups = getGroups(action, object);

		// maybe the direct one?
		boolean ret = groups.contains(group);

		if (!ret && !object.getName().equals("_ANY_")) {
			// maybe the wildcard one?
			CSObject temp = new CSObjectImpl(object.getType(), object.getSubtype(), "_ANY_", object.getSite());
			ret = getGroups(action, temp).contains(group);
		}

		return ret;
	}

	/**
	 * Builds a DELETE with escaped literal values. The site and subtype conditions are added only
	 * when those values are non-empty, so an object without a site matches rows of every site for
	 * that type, name and action.
	 */
	private void remove(ActionEnum action, CSObject object) {
		StringBuilder sb = new StringBuilder(removeSQL);

		if (goodString(object.getSite())) {
			sb.append(SITE).append("='").append(_escape(object.getSite())).append("'").append(" AND ");
		}

		sb.append(TYPE).append("='").append(_escape(object.getType())).append("'");

		if (goodString(object.getSubtype())) {
			sb.append(" AND ").append(SUBTYPE).append("='").append(_escape(object.getSubtype())).append("'");
		}

		sb.append(" AND ").append(NAME).append("='").append(_escape(object.getName())).append("'");
		sb.append(" AND ").append(ACTION).append("='").append(action.getName()).append("'");

		ics.SQL(storageTable, sb.toString(), "temp", -1, true, true, new StringBuffer());
		// The preceding SQL call stores its result under the list name "temp"; registering null
		// under that name replaces it.
		ics.RegisterList("temp", null);
		flushCache();
	}

	/**
	 * Escapes a value for use inside a quoted SQL literal; null is kept as is.
	 */
	private String _escape(String s) {
		return null == s ? null : Utils.escapeSql(s);
	}

	/**
	 * A null or empty group list deletes the setting instead of storing an empty row. Every group
	 * is checked before anything is written, so an unknown group throws and leaves the table
	 * unchanged.
	 */
	public void setPrivilege(List<String> groups, ActionEnum action, CSObject object)
			throws com.ralbevex.cs.core.security.SecurityException {

		if (null == groups || groups.size() == 0) {
			// remove the setting since there's _none_ for now.
			remove(action, object);
			return;
		}

		GroupManager gm = new GroupManagerImpl(ics);

		for (String group : groups) {
			if (!gm.exist(group)) { // group doesn't exist
				throw new com.ralbevex.cs.core.security.SecurityException("Group " + group
						+ " does not exist in Content Server");
			}
		}

		// check if exist
		if (getGroups(action, object).size() > 0) {
			// Only one row per object and action is kept: an existing one is deleted before the
			// new row is added.
			remove(action, object);
		}
		// add new security config

		FTValList lst = new FTValList();
		lst.setValString("ftcmd", "addrow");
		lst.setValString("tablename", storageTable);
		lst.setValString(NAME, object.getName());

		// Site and subtype columns are set only when non-null; remove and _executeQuery skip empty
		// values too, so an empty string and null select the same rows.
		if (null != object.getSite())
			lst.setValString(SITE, object.getSite());
		lst.setValString(TYPE, object.getType());

		lst.setValString(ACTION, action.toString());

		if (null != object.getSubtype())
			lst.setValString(SUBTYPE, object.getSubtype());
		// Groups are joined with commas, e.g. [A, B] becomes "A,B", which getGroups splits back
		// apart.
		lst.setValString(GROUP, _toCommaString(groups));

		try {
			// A catalog manager failure is swallowed, so the caller sees no error even if no row
			// was added; the cache is flushed either way.
			callCatalogManager(lst);
		} catch (Exception e) {
			// ignore
		}

		flushCache();
	}


	/**
	 * Marks the elementName pages and flushes the local engine with argument 2 and then the
	 * satellite engines.
	 */
	private void flushCache() {
		CacheManager cm = new CacheManager(ics);
		String[] ids = new String[1];
        ids[0] = elementName;
        cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics, 2);
		cm.flushSSEngines(ics);
	}
	
	/**
	 * Puts a comma only between entries: ["A"] gives "A", ["A","B"] gives "A,B", and an empty list
	 * gives "".
	 */
	private String _toCommaString(List<String> groups) {
		boolean needComma = false;
		StringBuilder sb = new StringBuilder();
		for (String group : groups) {
			if (needComma) {
				sb.append(",");
			} else
				needComma = true;

			sb.append(group);
		}
		return sb.toString();
	}

	/**
	 * True only for a non-null, non-empty string.
	 */
	private boolean goodString(String s) {
		return null != s && s.length() > 0;
	}

	/**
	 * Gathers groups from every matching row, so duplicates can occur. A row without the groups
	 * column is skipped.
	 */
	public List<String> getGroups(ActionEnum action, CSObject object)
			throws com.ralbevex.cs.core.security.SecurityException {

		IList results = _executeQuery(action, object, selectSQL);

		List<String> ret = new ArrayList<String>();
		if (null != results && results.hasData()) {
			for (int i = 0; i < results.numRows(); i++) {
				// IList rows are 1-based, so loop index i reads row i+1.
				results.moveTo(i + 1);
				try {
					ret.addAll(Arrays.asList(results.getValue(GROUP).split(",")));
				} catch (NoSuchFieldException e) {
					// ignore
				}
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param action
	 * @param object
	 * @param SQL the statement the conditions are appended to.
	 * @return the rows found
	 */
	private IList _executeQuery(ActionEnum action, CSObject object, String SQL) {
		// Placeholders always follow the order site, type, subtype, name, action. The SQL text,
		// the setElement calls and the setString calls must add the same optional conditions in
		// the same order, or values bind to the wrong columns. For example, an empty site, subtype
		// "x" and a null action give "objecttype=? AND objectsubtype=? AND objectname=?" with
		// positions 0, 1 and 2. A null action leaves the action column unconstrained.
		StringBuilder sb = new StringBuilder(SQL);

		if (goodString(object.getSite())) {
			sb.append(SITE).append("=? AND ");
		}

		sb.append(TYPE).append("=? ");

		if (goodString(object.getSubtype())) {
			sb.append("AND ").append(SUBTYPE).append("=? ");
		}

		sb.append("AND ").append(NAME).append("=?");

		if (null != action)
			sb.append(" AND ").append(ACTION).append("=?");

		PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(storageTable));

		int pos = 0;
		if (goodString(object.getSite())) {
			// setElement declares the table column for each placeholder position; it must match
			// the condition at that position in the SQL text.
			stmt.setElement(pos, storageTable, SITE);
			pos++;
		}

		stmt.setElement(pos, storageTable, TYPE);
		pos++;

		if (goodString(object.getSubtype())) {
			stmt.setElement(pos, storageTable, SUBTYPE);
			pos++;
		}

		stmt.setElement(pos, storageTable, NAME);

		if (null != action) {
			pos++;
			stmt.setElement(pos, storageTable, ACTION);
		}

		// this really depends the order
		StatementParam param = stmt.newParam();

		pos = 0;

		if (goodString(object.getSite())) {
			param.setString(pos, object.getSite());
			pos++;
		}

		param.setString(pos, object.getType());
		pos++;

		if (goodString(object.getSubtype())) {
			param.setString(pos, object.getSubtype());
			pos++;
		}

		param.setString(pos, object.getName());

		if (null != action) {
			pos++;
			param.setString(pos, action.toString());
		}

		IList results = ics.SQL(stmt, param, true);

		return results;
	}

	/**
	 * A null object returns every row. Otherwise the null action makes the query return the
	 * object's rows for all actions.
	 */
	public List<Map<String, Object>> listAllConfigs(CSObject object) throws com.ralbevex.cs.core.security.SecurityException {
		if (null == object)
			return listAllConfigs();

		// this is a query
		IList rows = _executeQuery(null, object, selectSQL);

		return _getMap(rows);
	}

	/**
	 * Helper function to transform the list into List of Map. No new connection
	 * to database would be made.
	 * 
	 * @param rows
	 * @return one map per row
	 * @throws SecurityException
	 */
	private List<Map<String, Object>> _getMap(IList rows) throws com.ralbevex.cs.core.security.SecurityException {

		// Type, name, action and groups are required, and a missing column raises
		// SecurityException. Subtype and site are optional and left out of the map when absent.
		// The action is parsed with ActionEnum.fromString, and groups become a list split on
		// commas.
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		if (null != rows && rows.hasData()) {
			for (int i = 0; i < rows.numRows(); i++) {
				rows.moveTo(i + 1);
				Map<String, Object> row = new HashMap<String, Object>();

				try {
					row.put(TYPE, rows.getValue(TYPE));
					row.put(NAME, rows.getValue(NAME));
					row.put(ACTION, ActionEnum.fromString(rows.getValue(ACTION)));
					row.put(GROUP, Arrays.asList(rows.getValue(GROUP).split(",")));
				} catch (NoSuchFieldException e) {
					throw new com.ralbevex.cs.core.security.SecurityException(e);
				}

				try {
					row.put(SUBTYPE, rows.getValue(SUBTYPE));
				} catch (NoSuchFieldException e) {
					// ignore

				}

				try {
					row.put(SITE, rows.getValue(SITE));
				} catch (NoSuchFieldException e) {
					// ignore
				}

				ret.add(row);
			}

		}

		return ret;
	}

	/**
	 * Does nothing when the table is missing. Otherwise it deletes the rows of that type and name
	 * across all sites, subtypes and actions. It then flushes the catalog entry for the table
	 * before flushing the page caches.
	 */
	public void delete(CSObjectTypeEnum type, String name) {
		if (!isTableExist())
			return;
		String delSql = "DELETE FROM " + storageTable + " WHERE " + TYPE + "='" + type.getName() + "' AND " + NAME
				+ "='" + Utils.escapeSql(name) + "'";
		ics.SQL(storageTable, delSql, "temp", -1, false, true, new StringBuffer());
		ics.FlushCatalog(storageTable);

		flushCache();
	}
}
