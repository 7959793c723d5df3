/*
 * A system resource that real-time publishing and the developer tools move as the rows of one
 * table that share a key value: a workflow piece, an external client, a saved search, a named
 * association, a start menu item, a tree tab or a workflow state. load reads the rows, save writes
 * them back (each row replacing the row with the same id). The typed resources read their
 * fields from the first row: a start menu item its name, its arguments ("name=value" pairs joined
 * by '&') and legal roles (a comma list); a tree tab its title and sections (a comma list of the
 * elements that populate them); a workflow state its name, description, estimated time and the
 * rows of its timed actions.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DataException;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ArgumentList;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableResource implements Serializable, IWorkflowProcess, IWorkflowGroup, IWorkflowGroupAction,
		IWorkflowCondition, IWorkflowAssignmentAction, IWorkflowDeadlockAction, IWorkflowDelegateAction,
		IWorkflowProcessAction, IWorkflowStepAction, IWorkflowTimedActionList, IExternalClientsItem, ISaveSearch,
		IAssocNamed {

	private static final long serialVersionUID = 1L;

	private final String table;

	private final String keyColumn;

	private final String key;

	/** The rows, column name to value. */
	private final List<Map<String, String>> rows;

	public TableResource(String table, String keyColumn, String key, List<Map<String, String>> rows) {
		this.table = table;
		this.keyColumn = keyColumn;
		this.key = key;
		this.rows = rows;
	}

	/**
	 * The rows of the table whose key column holds the key, or null when there are none.
	 */
	public static List<Map<String, String>> readRows(ICS ics, String table, String keyColumn, String key)
			throws DataException {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + table + " WHERE " + keyColumn + "=?",
				Collections.singletonList(table));
		stmt.setElement(0, table, keyColumn);
		StatementParam param = stmt.newParam();
		param.setString(0, key);
		IList list = ics.SQL(stmt, param, true);
		if (list == null || !list.hasData()) {
			return null;
		}
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			for (int i = 1; list.moveTo(i); i++) {
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < list.numColumns(); c++) {
					row.put(list.getColumnName(c), list.getValue(list.getColumnName(c)));
				}
				ret.add(row);
			}
		} catch (NoSuchFieldException e) {
			throw new DataException("Cannot read rows of " + table, e);
		}
		return ret;
	}

	/** The resource of the rows with the key, or null when there are none. */
	public static TableResource load(ICS ics, String table, String keyColumn, String key) throws DataException {
		List<Map<String, String>> rows = readRows(ics, table, keyColumn, key);
		return rows == null ? null : new TableResource(table, keyColumn, key, rows);
	}

	public String getTable() {
		return table;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getKey() {
		return key;
	}

	public List<Map<String, String>> getRows() {
		return rows;
	}

	/** The column of the first row, or null. */
	public String get(String column) {
		return rows.isEmpty() ? null : rows.get(0).get(column);
	}

	/** Sets the column in the first row. */
	public void set(String column, String value) {
		if (rows.isEmpty()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(keyColumn, key);
			rows.add(row);
		}
		rows.get(0).put(column, value);
	}

	/** Writes every row into the table, replacing the row with the same id. */
	public void save(ICS ics) throws DataException {
		for (Map<String, String> row : rows) {
			FTValList vals = new FTValList();
			for (Map.Entry<String, String> col : row.entrySet()) {
				if (col.getValue() != null) {
					vals.setValString(col.getKey(), col.getValue());
				}
			}
			vals.setValString("tablename", table);
			vals.setValString("tablekey", row.containsKey("id") ? "id" : keyColumn);
			vals.setValString("ftcmd", "replacerow");
			ics.ClearErrno();
			if (!ics.CatalogManager(vals)) {
				throw new DataException("Cannot write " + this + ": errno " + ics.GetErrno());
			}
		}
	}

	@Override
	public String toString() {
		return table + "[" + keyColumn + "=" + key + "]";
	}

	/** A start menu item. */
	public static class StartMenuItem extends TableResource implements IStartMenuItem {

		private static final long serialVersionUID = 1L;

		/** The arguments read from the row on first use; written back into it by save. */
		private transient ArgumentList arguments;

		public StartMenuItem(TableResource res) {
			super(res.getTable(), res.getKeyColumn(), res.getKey(), res.getRows());
		}

		public String getName() {
			return get("name");
		}

		public IArgumentList getArguments() {
			if (arguments == null) {
				arguments = new ArgumentList();
				String args = get("args");
				if (args != null) {
					for (String pair : args.split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0) {
							arguments.set(pair.substring(0, eq), pair.substring(eq + 1));
						}
					}
				}
			}
			return arguments;
		}

		/** The legal roles, null standing for all roles. */
		public IRoleList getLegalRoles() {
			String roles = get("legalroles");
			if (roles == null || roles.length() == 0) {
				return null;
			}
			RoleList ret = new RoleList();
			for (String role : roles.split(",")) {
				if (role.trim().length() > 0) {
					ret.addRole(role.trim());
				}
			}
			return ret;
		}

		/** Writes the arguments back into the row, then saves it. */
		@Override
		public void save(ICS ics) throws DataException {
			StringBuilder sb = new StringBuilder();
			for (IArgument a : getArguments()) {
				sb.append(sb.length() > 0 ? "&" : "").append(a.getName()).append('=').append(a.getValue());
			}
			set("args", sb.toString());
			super.save(ics);
		}
	}

	/** A tree tab. */
	public static class TreeTab extends TableResource implements ITreeTab {

		private static final long serialVersionUID = 1L;

		public TreeTab(TableResource res) {
			super(res.getTable(), res.getKeyColumn(), res.getKey(), res.getRows());
		}

		public String getTitle() {
			return get("title");
		}

		public Sections getSections() {
			final List<ISection> sections = new ArrayList<ISection>();
			String urls = get("sections");
			if (urls != null) {
				for (String url : urls.split(",")) {
					final String populate = url.trim();
					if (populate.length() > 0) {
						sections.add(new ISection() {
							public String getPopulateURL() {
								return populate;
							}
						});
					}
				}
			}
			return new Sections() {
				public ISection[] getAll() {
					return sections.toArray(new ISection[sections.size()]);
				}
			};
		}
	}

	/** A workflow state with its timed actions. */
	public static class WorkflowState extends TableResource implements IWorkflowState {

		private static final long serialVersionUID = 1L;

		private static final String[] FIELDS = { "name", "description", "estimatedtime" };

		private IWorkflowTimedActionList actions;

		public WorkflowState(TableResource res, TableResource actions) {
			super(res.getTable(), res.getKeyColumn(), res.getKey(), res.getRows());
			this.actions = actions;
		}

		public String getID() {
			return getKey();
		}

		public String getStateName() {
			return get("name");
		}

		public void setStateName(String name) {
			set("name", name);
		}

		public String getStateDescription() {
			return get("description");
		}

		public void setStateDescription(String description) {
			set("description", description);
		}

		public IWorkflowTimedActionList getActions() {
			return actions;
		}

		public void setActions(IWorkflowTimedActionList actions) {
			this.actions = actions;
		}

		public long getEstimatedStateTime() {
			String time = get("estimatedtime");
			return time == null || time.length() == 0 ? 0L : Long.parseLong(time);
		}

		public void setEstimatedStateTime(long time) {
			set("estimatedtime", String.valueOf(time));
		}

		public void gather(ICS ics, String prefix) throws AssetException {
			for (String field : FIELDS) {
				String value = ics.GetVar(prefix + field);
				if (value != null) {
					set(field, value);
				}
			}
		}

		public void scatter(ICS ics, String prefix) throws AssetException {
			for (String field : FIELDS) {
				String value = get(field);
				if (value != null) {
					ics.SetVar(prefix + field, value);
				}
			}
		}

		/** Saves the state's row and the rows of its timed actions. */
		@Override
		public void save(ICS ics) throws DataException {
			super.save(ics);
			if (actions instanceof TableResource) {
				((TableResource) actions).save(ics);
			}
		}
	}
}
