/*
 * The publishing history of sessions in the FW_PubHistory table (an object table created on first
 * use): one row per published resource of a session, with its status and extended status.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PubHistoryTable {

	public static final String TABLENAME = "FW_PubHistory";

	private static volatile boolean tableChecked;

	private final ICS ics;

	public PubHistoryTable(ICS ics) {
		this.ics = ics;
		_ensureTable();
	}

	/**
	 * Removes the history of the session.
	 */
	public void delete(String sessionId) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + TABLENAME + " WHERE cs_sessionid=?",
				Arrays.asList(TABLENAME));
		stmt.setElement(0, TABLENAME, "cs_sessionid");
		StatementParam param = stmt.newParam();
		param.setString(0, sessionId);
		IList rows = ics.SQL(stmt, param, false);
		List<String> ids = new ArrayList<String>();
		if (rows != null && rows.hasData()) {
			try {
				for (int i = 1; i <= rows.numRows(); i++) {
					rows.moveTo(i);
					ids.add(rows.getValue("id"));
				}
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException("Table " + TABLENAME + " lacks its id column", e);
			}
		}
		for (String id : ids) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "deleterow");
			row.setValString("tablename", TABLENAME);
			row.setValString("id", id);
			_catalog(row);
		}
		ics.FlushCatalog(TABLENAME);
	}

	private void _catalog(FTValList row) {
		ics.ClearErrno();
		if (!ics.CatalogManager(row)) {
			throw new IllegalStateException("Catalog manager failed on " + TABLENAME + ": errno " + ics.GetErrno());
		}
	}

	private void _ensureTable() {
		if (tableChecked) {
			return;
		}
		synchronized (PubHistoryTable.class) {
			if (tableChecked) {
				return;
			}
			PreparedStmt stmt = new PreparedStmt("SELECT tblname FROM SystemInfo WHERE tblname=?",
					Arrays.asList("SystemInfo"));
			stmt.setElement(0, "SystemInfo", "tblname");
			StatementParam param = stmt.newParam();
			param.setString(0, TABLENAME);
			IList exists = ics.SQL(stmt, param, false);
			if (exists == null || !exists.hasData()) {
				String varchar = XcelProperties.getProperty(ics, "cc.varchar");
				FTValList lst = new FTValList();
				lst.setValString("ftcmd", "createtable");
				lst.setValString("tablename", TABLENAME);
				lst.setValString("systable", "obj");
				String[][] cols = { { "cs_sessionid", varchar + "(255) NOT NULL" }, { "cs_resource", varchar + "(255)" },
						{ "cs_status", varchar + "(64)" }, { "cs_extstatus", varchar + "(255)" } };
				for (int i = 0; i < cols.length; i++) {
					lst.setValString("colname" + i, cols[i][0]);
					lst.setValString("colvalue" + i, cols[i][1]);
				}
				_catalog(lst);
			}
			tableChecked = true;
		}
	}
}
