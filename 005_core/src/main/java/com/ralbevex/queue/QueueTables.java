/*
 * Table work shared by the persistent queues, through the ICS catalog manager and prepared SQL.
 */
package com.ralbevex.queue;

import java.util.Collections;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;

final class QueueTables {
	private QueueTables() {
	}

	static boolean exists(ICS ics, String table) {
		PreparedStmt stmt = new PreparedStmt("SELECT tblname FROM SystemInfo WHERE tblname=?", Collections.singletonList("SystemInfo"));
		stmt.setElement(0, "SystemInfo", "tblname");
		StatementParam p = stmt.newParam();
		p.setString(0, table);
		IList l = ics.SQL(stmt, p, false);
		return l != null && l.hasData();
	}

	/**
	 * Creates the table unless it exists.
	 * 
	 * @param columns name, type pairs; the first is the primary key
	 */
	static void create(ICS ics, String table, String... columns) throws QueueException {
		if (exists(ics, table)) {
			return;
		}
		FTValList list = new FTValList();
		list.setValString("ftcmd", "createtable");
		list.setValString("tablename", table);
		list.setValString("systable", "obj");
		list.setValString("aclList", "");
		String varchar = _prop(ics, "cc.varchar", "VARCHAR");
		for (int i = 0; i < columns.length / 2; i++) {
			String type = columns[2 * i + 1].replace("VARCHAR", varchar);
			list.setValString("colname" + i, columns[2 * i]);
			list.setValString("colvalue" + i, type + (i == 0 ? " " + _prop(ics, "cc.primary", "PRIMARY KEY") + " NOT NULL" : " " + _prop(ics, "cc.null", "NULL")));
		}
		_call(ics, list, "create table " + table);
	}

	static void drop(ICS ics, String table) throws QueueException {
		if (exists(ics, table)) {
			FTValList list = new FTValList();
			list.setValString("ftcmd", "deletetable");
			list.setValString("tablename", table);
			_call(ics, list, "delete table " + table);
		}
	}

	/** @param values column, value pairs */
	static void addRow(ICS ics, String table, String... values) throws QueueException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", table);
		for (int i = 0; i + 1 < values.length; i += 2) {
			if (values[i + 1] != null) {
				list.setValString(values[i], values[i + 1]);
			}
		}
		_call(ics, list, "add a row to " + table);
	}

	private static void _call(ICS ics, FTValList list, String what) throws QueueException {
		if (!ics.CatalogManager(list) || ics.GetErrno() < 0) {
			throw new QueueException("Cannot " + what + ", errno " + ics.GetErrno());
		}
	}

	private static String _prop(ICS ics, String name, String dephault) {
		String v = ics.GetProperty(name);
		return v == null || v.length() == 0 ? dephault : v;
	}

	/** Runs a statement that returns no rows; errno -101 (no rows) is no failure. */
	static void execute(ICS ics, PreparedStmt stmt, StatementParam p) throws QueueException {
		ics.SQL(stmt, p, false);
		if (ics.GetErrno() < 0 && ics.GetErrno() != -101) {
			throw new QueueException("Statement failed, errno " + ics.GetErrno() + ": " + stmt);
		}
	}
}
