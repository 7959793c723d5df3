/*
 * The registered asset queues, kept in the table AssetQueueRegistry: one row per queue with its
 * queue type, asset type, subtype, site, action, class and properties (name=value pairs joined
 * by '&', URL-encoded).
 */
package com.ralbevex.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.uri.Util;

public class PersistentAssetQueueRegistry {
	static final String TABLE = "AssetQueueRegistry";
	private final ICS ics;

	public PersistentAssetQueueRegistry(ICS ics) {
		this.ics = ics;
	}

	/** @return the registered queues, in the order registered */
	public List<AssetQueue> getQueues() throws QueueException {
		List<AssetQueue> ret = new ArrayList<AssetQueue>();
		if (!QueueTables.exists(ics, TABLE)) {
			return ret;
		}
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " ORDER BY id", Collections.singletonList(TABLE));
		IList l = ics.SQL(stmt, stmt.newParam(), false);
		try {
			for (int row = 1; l != null && l.hasData() && row <= l.numRows(); row++) {
				l.moveTo(row);
				String name = l.getValue("name");
				String type = _null(l.getValue("assettype"));
				String subtype = _null(l.getValue("subtype"));
				Map<String, String> props = _decode(l.getValue("properties"));
				if (PersistentAssetIdQueue.QUEUE_TYPE.equals(l.getValue("queuetype"))) {
					ret.add(new PersistentAssetIdQueue(ics, name, type, subtype, props));
				} else {
					String site = _null(l.getValue("siteid"));
					ret.add(new PersistentAssetTypeQueue(ics, name, type, subtype, site == null ? null : Long.valueOf(site),
							l.getValue("action"), l.getValue("classname"), props));
				}
			}
		} catch (NoSuchFieldException e) {
			throw new QueueException("Table " + TABLE + " lacks a column", e);
		}
		return ret;
	}

	/** Registers the queue, replacing a queue of the same name. */
	public void registerQueue(AssetQueue queue) throws QueueException {
		QueueTables.create(ics, TABLE, "id", "BIGINT", "name", "VARCHAR(255)", "queuetype", "VARCHAR(32)", "assettype",
				"VARCHAR(64)", "subtype", "VARCHAR(64)", "siteid", "BIGINT", "action", "VARCHAR(32)", "classname",
				"VARCHAR(255)", "properties", "VARCHAR(2000)");
		unregisterQueue(queue);
		QueueTables.addRow(ics, TABLE, "id", ics.genID(false), "name", queue.getName(), "queuetype", queue.getQueueType(),
				"assettype", queue.getType(), "subtype", queue.getSubtype(), "siteid",
				queue.getSiteid() == null ? null : queue.getSiteid().toString(), "action", queue.getAction(), "classname",
				queue.getClass().getName(), "properties", _encode(queue.getProperties()));
	}

	public void unregisterQueue(AssetQueue queue) throws QueueException {
		if (QueueTables.exists(ics, TABLE)) {
			PreparedStmt stmt = new PreparedStmt("DELETE FROM " + TABLE + " WHERE name=?", Collections.singletonList(TABLE));
			stmt.setElement(0, TABLE, "name");
			StatementParam p = stmt.newParam();
			p.setString(0, queue.getName());
			QueueTables.execute(ics, stmt, p);
		}
	}

	private static String _null(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	private static String _encode(Map<String, String> props) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : props.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Util.encode(e.getKey())).append('=').append(Util.encode(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	private static Map<String, String> _decode(String s) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		if (s == null) {
			return ret;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				ret.put(Util.decode(pair.substring(0, eq)), Util.decode(pair.substring(eq + 1)));
			}
		}
		return ret;
	}
}
