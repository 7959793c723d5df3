/*
 * Table work shared by the object tables of real-time publishing (the data store, the message bus,
 * the publishing history and progress): creating a table on first use and reading the row ids a
 * query selects.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ObjectTables {

	/** The tables found or created since start-up; each is checked once. */
	private static final Set<String> checked = new HashSet<String>();

	private ObjectTables() {
	}

	/**
	 * Creates the object table when SystemInfo does not list it yet.
	 * 
	 * @param cols one { name, type property (e.g. cc.varchar), what follows the type } per column
	 */
	public static synchronized void ensureTable(ICS ics, String table, String[][] cols) {
		if (checked.contains(table)) {
			return;
		}
		PreparedStmt stmt = new PreparedStmt("SELECT tblname FROM SystemInfo WHERE tblname=?",
				Collections.singletonList("SystemInfo"));
		stmt.setElement(0, "SystemInfo", "tblname");
		StatementParam param = stmt.newParam();
		param.setString(0, table);
		IList exists = ics.SQL(stmt, param, false);
		if (exists == null || !exists.hasData()) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", table);
			lst.setValString("systable", "obj");
			for (int i = 0; i < cols.length; i++) {
				lst.setValString("colname" + i, cols[i][0]);
				lst.setValString("colvalue" + i, XcelProperties.getProperty(ics, cols[i][1]) + cols[i][2]);
			}
			catalog(ics, table, lst);
		}
		checked.add(table);
	}

	/**
	 * Runs the catalog manager command on the table; a new row (addrow without an id) gets its id
	 * here. A failure throws.
	 */
	public static void catalog(ICS ics, String table, FTValList cmd) {
		if ("addrow".equals(cmd.getValString("ftcmd")) && cmd.getValString("id") == null) {
			cmd.setValString("id", ics.genID(true));
		}
		ics.ClearErrno();
		// the catalog manager leaves its arguments as variables, which must not reach the next row
		ics.PushVars();
		try {
			boolean ok = ics.CatalogManager(cmd);
			int errno = ics.GetErrno();
			if (!ok || (errno != 0 && errno != -101)) {
				throw new IllegalStateException("Catalog manager failed on " + table + ": errno " + errno);
			}
		} finally {
			ics.PopVars();
		}
	}

	/**
	 * Deletes the rows whose column holds the value, and flushes the table.
	 */
	public static void deleteWhere(ICS ics, String table, String column, String value) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + table + " WHERE " + column + "=?",
				Collections.singletonList(table));
		stmt.setElement(0, table, column);
		StatementParam param = stmt.newParam();
		param.setString(0, value);
		for (String id : ids(ics.SQL(stmt, param, false), table)) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "deleterow");
			row.setValString("tablename", table);
			row.setValString("id", id);
			catalog(ics, table, row);
		}
		ics.FlushCatalog(table);
	}

	/**
	 * The id column of the rows; none when rows is null or empty.
	 */
	public static List<String> ids(IList rows, String table) {
		List<String> ids = new ArrayList<String>();
		if (rows != null && rows.hasData()) {
			try {
				for (int i = 1; i <= rows.numRows(); i++) {
					rows.moveTo(i);
					ids.add(rows.getValue("id"));
				}
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException("Table " + table + " lacks its id column", e);
			}
		}
		return ids;
	}
}
