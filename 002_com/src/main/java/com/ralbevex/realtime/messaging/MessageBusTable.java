/*
 * Keeps the messages of the local message bus in the FW_PubMessageBus table (an object table,
 * whose rows get their ids when added), one row per message, created on first use. send adds
 * rows; receive returns, in sequence order, the unexpired messages of the filter's channel
 * addressed to one of its recipients and removes them from the table (a broadcast to __ALL__
 * stays), together with any expired message of the channel; truncate removes every message of a
 * job.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.realtime.ObjectTables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageBusTable {

	public static final String TABLENAME = "FW_PubMessageBus";

	private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.messaging");

	private final ICS ics;

	public MessageBusTable(ICS ics) {
		this.ics = ics;
		_ensureTable();
	}

	public boolean send(List<Message> msgs) {
		boolean ok = true;
		for (Message msg : msgs) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "addrow");
			row.setValString("tablename", TABLENAME);
			row.setValString("messageid", msg.getMessageId());
			row.setValString("msgtype", msg.getType() == null ? null : msg.getType().name());
			row.setValString("sender", msg.getSender());
			row.setValString("recipient", msg.getRecipient());
			row.setValString("channelid", msg.getChannelId());
			row.setValString("seqno", String.valueOf(msg.getSeqNo()));
			row.setValString("expires", String.valueOf(System.currentTimeMillis() + msg.getTTLMillis()));
			row.setValString("payload", msg.getPayload());
			row.setValString("routingslip", msg.getRoutingSlip());
			try {
				ObjectTables.catalog(ics, TABLENAME, row);
			} catch (IllegalStateException e) {
				log.error("Cannot store message " + msg + ": " + e.getMessage());
				ok = false;
			}
		}
		ics.FlushCatalog(TABLENAME);
		return ok;
	}

	public List<Message> receive(Filter filter) {
		List<Message> ret = new ArrayList<Message>();
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLENAME + " WHERE channelid=? ORDER BY seqno",
				Collections.singletonList(TABLENAME));
		stmt.setElement(0, TABLENAME, "channelid");
		StatementParam param = stmt.newParam();
		param.setString(0, filter.getChannelId());
		IList rows = ics.SQL(stmt, param, false);
		if (rows == null || !rows.hasData()) {
			return ret;
		}
		long now = System.currentTimeMillis();
		List<String> consumed = new ArrayList<String>();
		try {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				String expires = rows.getValue("expires");
				boolean expired = expires != null && expires.length() > 0 && Long.parseLong(expires) < now;
				if (expired) {
					consumed.add(rows.getValue("id"));
				} else if (filter.getRecipients().contains(rows.getValue("recipient"))) {
					// a broadcast stays for every component, answered at each poll, until it
					// expires or the job's bus is reset
					if (!"__ALL__".equals(rows.getValue("recipient"))) {
						consumed.add(rows.getValue("id"));
					}
					ret.add(_toMessage(rows, now));
				}
			}
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException("Table " + TABLENAME + " lacks a column", e);
		}
		for (String id : consumed) {
			_deleteRow(id);
		}
		if (!consumed.isEmpty()) {
			ics.FlushCatalog(TABLENAME);
		}
		return ret;
	}

	public void truncate(String jobId) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + TABLENAME + " WHERE channelid=?",
				Collections.singletonList(TABLENAME));
		stmt.setElement(0, TABLENAME, "channelid");
		StatementParam param = stmt.newParam();
		param.setString(0, jobId);
		List<String> ids = ObjectTables.ids(ics.SQL(stmt, param, false), TABLENAME);
		if (ids.isEmpty()) {
			return;
		}
		for (String id : ids) {
			_deleteRow(id);
		}
		ics.FlushCatalog(TABLENAME);
	}

	private Message _toMessage(IList row, long now) throws NoSuchFieldException {
		Message msg = new MessageImpl();
		msg.setMessageId(row.getValue("messageid"));
		String type = row.getValue("msgtype");
		msg.setType(type == null || type.length() == 0 ? null : MessageType.valueOf(type));
		msg.setSender(row.getValue("sender"));
		msg.setRecipient(row.getValue("recipient"));
		msg.setChannelId(row.getValue("channelid"));
		msg.setSeqNo(Long.parseLong(row.getValue("seqno")));
		msg.setTTLMillis(Math.max(0L, Long.parseLong(row.getValue("expires")) - now));
		msg.setPayload(row.getValue("payload"));
		msg.setRoutingSlip(row.getValue("routingslip"));
		return msg;
	}

	private void _deleteRow(String id) {
		FTValList row = new FTValList();
		row.setValString("ftcmd", "deleterow");
		row.setValString("tablename", TABLENAME);
		row.setValString("id", id);
		if (!ics.CatalogManager(row)) {
			log.error("Cannot remove message " + id + " from " + TABLENAME + ": errno " + ics.GetErrno());
		}
	}

	/**
	 * Creates the table when SystemInfo does not list it yet.
	 */
	private void _ensureTable() {
		ObjectTables.ensureTable(ics, TABLENAME, new String[][] { { "messageid", "cc.varchar", "(255)" },
				{ "msgtype", "cc.varchar", "(32)" }, { "sender", "cc.varchar", "(255)" },
				{ "recipient", "cc.varchar", "(255)" }, { "channelid", "cc.varchar", "(255)" }, { "seqno", "cc.bigint", "" },
				{ "expires", "cc.bigint", "" }, { "payload", "cc.bigtext", "" }, { "routingslip", "cc.varchar", "(255)" } });
	}
}
