/*
 * An "AssetType" queue: its entries are all assets of a type (optionally of one subtype and
 * site), read from the type's table, to be indexed ("Update") or removed ("Delete") together.
 * Entries removed as processed are remembered, so the next read goes on with the rest.
 */
package com.ralbevex.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;

public class PersistentAssetTypeQueue implements AssetQueue {
	public static final String QUEUE_TYPE = "AssetType";

	private final ICS ics;
	private final String name;
	private final String type;
	private final String subtype;
	private final Long siteid;
	private final String action;
	private final String className;
	private final Map<String, String> properties;
	private final Set<AssetIdQueueEntry> done = new HashSet<AssetIdQueueEntry>();

	public PersistentAssetTypeQueue(ICS ics, String name, String type, String subtype, Long siteid, String action,
			String className, Map<String, String> properties) {
		this.ics = ics;
		this.name = name;
		this.type = type;
		this.subtype = subtype;
		this.siteid = siteid;
		this.action = action;
		this.className = className;
		this.properties = properties == null ? new HashMap<String, String>() : properties;
	}

	public List<AssetIdQueueEntry> getQueueEntries(int max) throws QueueException {
		StringBuilder sql = new StringBuilder("SELECT id FROM ").append(type).append(" WHERE status!='VO'");
		List<String> tables = new ArrayList<String>(Collections.singletonList(type));
		if (subtype != null) {
			sql.append(" AND subtype=?");
		}
		if (siteid != null) {
			sql.append(" AND id IN (SELECT ownerid FROM AssetPublication WHERE assettype=? AND pubid=?)");
			tables.add("AssetPublication");
		}
		sql.append(" ORDER BY id");
		PreparedStmt stmt = new PreparedStmt(sql.toString(), tables);
		int i = 0;
		if (subtype != null) {
			stmt.setElement(i++, type, "subtype");
		}
		if (siteid != null) {
			stmt.setElement(i++, "AssetPublication", "assettype");
			stmt.setElement(i, "AssetPublication", "pubid");
		}
		StatementParam p = stmt.newParam();
		i = 0;
		if (subtype != null) {
			p.setString(i++, subtype);
		}
		if (siteid != null) {
			p.setString(i++, type);
			p.setLong(i, siteid.longValue());
		}
		IList l = ics.SQL(stmt, p, false);
		AssetIdQueueEntry.OP_TYPE op = "Delete".equalsIgnoreCase(action) ? AssetIdQueueEntry.OP_TYPE.DELETE : AssetIdQueueEntry.OP_TYPE.UPDATE;
		List<AssetIdQueueEntry> ret = new ArrayList<AssetIdQueueEntry>();
		try {
			for (int row = 1; l != null && l.hasData() && row <= l.numRows() && (max < 0 || ret.size() < max); row++) {
				l.moveTo(row);
				AssetIdQueueEntry e = new AssetIdQueueEntry(type, Long.parseLong(l.getValue("id")), op, true);
				if (!done.contains(e)) {
					ret.add(e);
				}
			}
		} catch (NoSuchFieldException e) {
			throw new QueueException("Table " + type + " has no id column", e);
		}
		return ret;
	}

	public void removeQueueEntries(List<AssetIdQueueEntry> entries) {
		done.addAll(entries);
	}

	public AssetIdQueueEntry peek() throws QueueException {
		List<AssetIdQueueEntry> l = getQueueEntries(1);
		return l.isEmpty() ? null : l.get(0);
	}

	public String getName() {
		return name;
	}

	public String getQueueType() {
		return QUEUE_TYPE;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public Long getSiteid() {
		return siteid;
	}

	public String getAction() {
		return action;
	}

	/** @return the class the registry makes the queue with */
	public String getClassName() {
		return className;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return QUEUE_TYPE + " queue " + name + " (" + action + " " + type + ")";
	}
}
