/*
 * The publishing history of sessions in the FW_PubHistory table (an object table created on first
 * use): one row per published resource of a session, with its status and extended status.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.realtime.ObjectTables;

public class PubHistoryTable {

	public static final String TABLENAME = "FW_PubHistory";

	private final ICS ics;

	public PubHistoryTable(ICS ics) {
		this.ics = ics;
		_ensureTable();
	}

	/**
	 * Removes the history of the session.
	 */
	public void delete(String sessionId) {
		ObjectTables.deleteWhere(ics, TABLENAME, "cs_sessionid", sessionId);
	}

	private void _ensureTable() {
		ObjectTables.ensureTable(ics, TABLENAME, new String[][] { { "cs_sessionid", "cc.varchar", "(255) NOT NULL" },
				{ "cs_resource", "cc.varchar", "(255)" }, { "cs_status", "cc.varchar", "(64)" },
				{ "cs_extstatus", "cc.varchar", "(255)" } });
	}
}
