/*
 * Stores security groups as rows of name and description in the FW_CSGroups table, reached through
 * ICS. install and deinstall create or drop that table through the catalog manager only after
 * checking SystemInfo for it. Every catalog call goes through callCatalogManager, which turns
 * error codes into exceptions. Reads use prepared statements built from static SQL prefixes set in
 * the constructor, and lookups and removals append a quoted IN list made by _toCommaString.
 * addGroups rejects the whole batch if any name already exists, then inserts rows one at a time.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.Group;
import com.ralbevex.cs.core.security.GroupManager;
import com.ralbevex.cs.core.security.SecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupManagerImpl implements GroupManager {
	protected ICS ics;

	protected final String storageTable = "FW_CSGroups";

	/**
	 * These statics are rebuilt with the same text by every constructor, so a GroupManagerImpl
	 * must be constructed before any query uses them.
	 */
	protected static String selectSQL;

	protected static String lookupSQL;
	
	protected static String tableExistSQL;

	protected static String removeSQL;

	protected static String updateSQL;

	protected static final String SystemInfo = "SystemInfo";

	protected static final String NAME = "name";

	protected static final String NAMEINFO = "(64)";

	protected static final String DESCRIPTION = "description";

	protected static final String DESCRIPTIONINFO = "(1024)";

	public GroupManagerImpl(ICS ics) {
		assert null != ics;
		this.ics = ics;
		tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + storageTable + "'";
		selectSQL = "SELECT * FROM " + storageTable;
		lookupSQL = "SELECT * FROM " + storageTable + " WHERE " + NAME + " IN ";
		removeSQL = "DELETE FROM " + storageTable + " WHERE " + NAME + " IN ";
		updateSQL = "UPDATE " + storageTable + " set " + DESCRIPTION + "=? where " + NAME + "=?";
	}

	protected boolean isTableExist() {
		boolean ret = false;

		// A row in SystemInfo naming the table counts as existence; a null or empty result means
		// the table is absent.
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();

		IList result = ics.SQL(stmt, param, false);
		if (null != result && result.hasData())
			ret = true;

		return ret;
	}

	protected void deleteTbl() throws Exception {
		boolean tableExists = isTableExist();
		if (tableExists) {
			FTValList lst = new FTValList();

			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);

			callCatalogManager(lst);
		}
	}

	protected void createTbl() throws Exception {
		boolean tableExists = isTableExist();
		if (!tableExists) {
			// Column types join the cc.varchar property with a length, so a value V gives V(64)
			// for name and V(1024) for description.
			String varcharValue = KeyValueStoreProvider.getStore().getValue("cc.varchar")
			                                           .toString();
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("colname0", NAME);
			lst.setValString("colvalue0", varcharValue + NAMEINFO);
			lst.setValString("colname1", DESCRIPTION);
			lst.setValString("colvalue1", varcharValue + DESCRIPTIONINFO);
			callCatalogManager(lst);
		}
	}

	public void install() throws Exception {
		createTbl();
	}

	public void deinstall() throws Exception {
		deleteTbl();
	}

	protected void callCatalogManager(FTValList lst) throws Exception {
		// errno is cleared first so that a code left by an earlier call is not read as this call's
		// result.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst)) {
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result
			                    + " on call to catalog manager for table '" + storageTable + "'");
		} else {
			int result = ics.GetErrno();
			// Even when CatalogManager returns true, the call still throws unless errno is 0 or
			// -101.
			if (result != 0 && result != -101)
				throw new Exception("Error: errno=" + result
				                    + " on call to catalog manager for table '" + storageTable
				                    + "'");
		}

	}

	public List<Group> list() throws SecurityException {
		return _list();
	}

	private List<Group> _list() throws SecurityException {
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList(storageTable));
		StatementParam param = stmt.newParam();
		IList results = ics.SQL(stmt, param, false);
		List<Group> ret = new ArrayList<Group>();
		if (null != results && results.hasData()) {
			for (int i = 0; i < results.numRows(); i++) {
				// IList rows are addressed from 1, hence i + 1.
				results.moveTo(i + 1);
				try {
					ret.add(new GroupImpl(results.getValue(NAME), results.getValue(DESCRIPTION)));
				} catch (NoSuchFieldException e) {
					throw new SecurityException("Unexpected error in GroupManager, expected fields does not exist in query results",
					                            e);
				}
			}
		}

		return ret;
	}

	public void addGroups(List<Group> groups) throws SecurityException {
		_addGroups(groups);
	}
	
	/**
	 * Groups match by name alone, compared case-sensitively; descriptions are ignored.
	 */
	boolean contains(List<Group> groups, Group group){
		for (Group g : groups) {
			if (g.getName().equals(group.getName()))
				return true;
		}
		return false;
	}

	private void _addGroups(List<Group> groups) throws SecurityException {
		// Every name is checked before any row is inserted, so one existing name rejects the batch
		// with nothing added; names repeated within groups are not compared with each other.
		List<Group> existingGroups = list();
		for (Group g : groups) {
			if (contains(existingGroups,g))
			throw new SecurityException("Group " + g.getName()
			                            + " already exist in Content Server.");
		}

		for (Group g : groups) {
			FTValList lst = new FTValList();

			lst.setValString("tablename", storageTable);
			lst.setValString("ftcmd", "addrow");
			lst.setValString(NAME, g.getName());
			lst.setValString(DESCRIPTION, g.getDescription());
			try {
				// A failing insert stops the loop, and rows already added stay in the table.
				callCatalogManager(lst);
			} catch (Exception e) {
				throw new SecurityException(e);
			}
		}
	}

	public void removeGroups(List<String> groups) throws SecurityException {
		// Returning early keeps an empty IN () clause from being sent.
		if (null == groups || groups.size() == 0)
			return;
		
		StringBuilder sb = new StringBuilder();
		sb.append(removeSQL).append("(");

		// For the names a and b's this yields DELETE FROM FW_CSGroups WHERE name IN ('a','b''s').
		sb.append(_toCommaString(groups)).append(")");

		ics.SQL(storageTable, sb.toString(), "temp", -1, false, true, new StringBuffer());
	}

	public List<Group> getGroups(List<String> groups) throws SecurityException {
		if (null == groups || groups.size() == 0)
			return new ArrayList<Group>();

		StringBuilder sb = new StringBuilder();
		sb.append(lookupSQL).append("(");
		sb.append(_toCommaString(groups)).append(")");

		PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(storageTable));
		StatementParam param = stmt.newParam();
		// Names with no matching row are simply missing from the returned list; an empty or null
		// result gives an empty list.
		IList results = ics.SQL(stmt, param, true);
		List<Group> ret = new ArrayList<Group>();
		if (null != results && results.hasData()) {
			for (int i = 0; i < results.numRows(); i++) {
				results.moveTo(i + 1);
				try {
					ret.add(new GroupImpl(results.getValue(NAME), results.getValue(DESCRIPTION)));
				} catch (NoSuchFieldException e) {
					throw new SecurityException("Unexpected error in GroupManager, expected fields does not exist in query results",
					                            e);
				}
			}
		}

		return ret;
	}

	public void updateGroup(Group group) throws SecurityException {
		if (null == group)
			return;

		PreparedStmt stmt = new PreparedStmt(updateSQL, Collections.singletonList(storageTable));
		// Element and parameter index 0 is the description and index 1 is the name, matching the
		// order of the two placeholders in updateSQL.
		stmt.setElement(0, storageTable, DESCRIPTION);
		stmt.setElement(1, storageTable, NAME);

		StatementParam param = stmt.newParam();
		param.setString(0, group.getDescription());
		param.setString(1, group.getName());

		ics.SQL(stmt, param, true);
		// The table's catalog is flushed after every update, even one that matched no row.
		ics.FlushCatalog(storageTable);
	}

	private String _toCommaString(List<String> groups) {
		boolean needComma = false;
		StringBuilder sb = new StringBuilder();
		// String.valueOf turns a null element into the literal 'null'.
		for (String group : groups) {
			if (needComma) {
				sb.append(",");
			} else {
				needComma = true;
			}
			// quotes inside a name are doubled so the name stays a single SQL literal
			sb.append("'").append(String.valueOf(group).replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	public boolean exist(String group) throws SecurityException {
		List<Group> groups = list();
		// contains ignores the description, so null is passed; the whole table is read on every
		// call.
		return contains(groups, new GroupImpl(group,null));
	}

}
