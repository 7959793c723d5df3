/*
 * Keeps the progress of the components of publishing jobs in the FW_PubProgress table (an object
 * table created on first use): one row per job (publishing session) and component, holding where
 * the component runs, its progress, its last action and its status ('W' waiting until it first
 * reports, then e.g. 'D' done, 'F' failed, 'C' cancelled).
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.realtime.ObjectTables;

import java.util.Arrays;
import java.util.List;

public class PubProgressTable {

	public static final String TABLENAME = "FW_PubProgress";

	private static final int LASTACTION_SIZE = 2000;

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
		ObjectTables.deleteWhere(ics, TABLENAME, "cs_sessionid", jobId);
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
		ObjectTables.catalog(ics, TABLENAME, row);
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
		return ObjectTables.ids(ics.SQL(stmt, param, false), TABLENAME);
	}

	private void _ensureTable() {
		ObjectTables.ensureTable(ics, TABLENAME, new String[][] { { "cs_sessionid", "cc.varchar", "(255) NOT NULL" },
				{ "cs_component", "cc.varchar", "(255) NOT NULL" }, { "cs_from", "cc.varchar", "(255)" },
				{ "cs_progress", "cc.varchar", "(255)" }, { "cs_lastaction", "cc.varchar", "(" + LASTACTION_SIZE + ")" },
				{ "cs_status", "cc.varchar", "(1)" } });
	}
}
