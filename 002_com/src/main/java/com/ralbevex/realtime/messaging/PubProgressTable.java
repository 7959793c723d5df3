/*
 * Keeps the progress of the components of publishing jobs in the FW_PubProgress table (an object
 * table created on first use): one row per job (publishing session) and component, holding where
 * the component runs, its progress, its last action and its status ('W' waiting until it first
 * reports, then e.g. 'D' done, 'F' failed, 'C' cancelled).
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

public class PubProgressTable {

	public static final String TABLENAME = "FW_PubProgress";

	private static final int LASTACTION_SIZE = 2000;

	private static volatile boolean tableChecked;

	private final ICS ics;

	public PubProgressTable(ICS ics) {
		this.ics = ics;
		_ensureTable();
	}

	/**
	 * Adds the component to the job, waiting, unless it is already there.
	 */
	public void registerComponent(String jobId, String component, String from) {
		if (_findRow(jobId, component) == null) {
			_write(null, jobId, component, from, "0", "", 'W');
		}
	}

	/**
	 * Records the component's report. A first report adds the component's row when it was never
	 * registered; later reports update it.
	 */
	public void setComponentStatus(String jobId, String component, String fromWhere, String progress,
			String lastAction, char status, boolean firstReport) {
		String id = _findRow(jobId, component);
		if (id == null && !firstReport) {
			throw new IllegalStateException("Component " + component + " of job " + jobId + " has no progress row");
		}
		_write(id, jobId, component, fromWhere, progress, lastAction, status);
	}

	/**
	 * Removes every row of the job.
	 */
	public void delete(String jobId) {
		for (String id : _ids("SELECT id FROM " + TABLENAME + " WHERE cs_sessionid=?", jobId, null)) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "deleterow");
			row.setValString("tablename", TABLENAME);
			row.setValString("id", id);
			_catalog(row);
		}
		ics.FlushCatalog(TABLENAME);
	}

	private void _write(String id, String jobId, String component, String from, String progress,
			String lastAction, char status) {
		FTValList row = new FTValList();
		row.setValString("ftcmd", id == null ? "addrow" : "updaterow");
		row.setValString("tablename", TABLENAME);
		if (id != null) {
			row.setValString("id", id);
		}
		row.setValString("cs_sessionid", jobId);
		row.setValString("cs_component", component);
		if (from != null) {
			row.setValString("cs_from", from);
		}
		row.setValString("cs_progress", progress);
		String action = lastAction == null ? "" : lastAction;
		row.setValString("cs_lastaction", action.length() > LASTACTION_SIZE ? action.substring(0, LASTACTION_SIZE) : action);
		row.setValString("cs_status", String.valueOf(status));
		_catalog(row);
		ics.FlushCatalog(TABLENAME);
	}

	private String _findRow(String jobId, String component) {
		List<String> ids = _ids("SELECT id FROM " + TABLENAME + " WHERE cs_sessionid=? AND cs_component=?", jobId,
				component);
		return ids.isEmpty() ? null : ids.get(0);
	}

	private List<String> _ids(String sql, String jobId, String component) {
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(TABLENAME));
		stmt.setElement(0, TABLENAME, "cs_sessionid");
		if (component != null) {
			stmt.setElement(1, TABLENAME, "cs_component");
		}
		StatementParam param = stmt.newParam();
		param.setString(0, jobId);
		if (component != null) {
			param.setString(1, component);
		}
		List<String> ids = new ArrayList<String>();
		IList rows = ics.SQL(stmt, param, false);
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
		return ids;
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
		synchronized (PubProgressTable.class) {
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
				String[][] cols = { { "cs_sessionid", varchar + "(255) NOT NULL" },
						{ "cs_component", varchar + "(255) NOT NULL" }, { "cs_from", varchar + "(255)" },
						{ "cs_progress", varchar + "(255)" }, { "cs_lastaction", varchar + "(" + LASTACTION_SIZE + ")" },
						{ "cs_status", varchar + "(1)" } };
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
