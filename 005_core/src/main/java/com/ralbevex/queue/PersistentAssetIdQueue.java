/*
 * An "AssetId" queue kept in its own table (AQ_<name>): assets are enqueued as they are saved or
 * deleted and removed once processed. A queue for one asset type has that type; a null type takes
 * assets of every type.
 */
package com.ralbevex.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;

public class PersistentAssetIdQueue implements AssetQueue {
	public static final String QUEUE_TYPE = "AssetId";

	private final ICS ics;
	private final String name;
	private final String type;
	private final String subtype;
	private final Map<String, String> properties;

	/** The queue of the name with no type restriction (as used to address an existing queue). */
	public PersistentAssetIdQueue(ICS ics, String name) {
		this(ics, name, null, null);
	}

	public PersistentAssetIdQueue(ICS ics, String name, String type, String subtype) {
		this(ics, name, type, subtype, new HashMap<String, String>());
	}

	PersistentAssetIdQueue(ICS ics, String name, String type, String subtype, Map<String, String> properties) {
		this.ics = ics;
		this.name = name;
		this.type = type;
		this.subtype = subtype;
		this.properties = properties;
	}

	String getTableName() {
		return "AQ_" + name;
	}

	/** Creates the queue's table. */
	public void install(ICS ics) throws QueueException {
		QueueTables.create(ics, getTableName(), "id", "BIGINT", "assettype", "VARCHAR(64)", "assetid", "BIGINT", "optype",
				"VARCHAR(16)");
	}

	/** Drops the queue's table and its entries. */
	public void deinstall(ICS ics) throws QueueException {
		QueueTables.drop(ics, getTableName());
	}

	public void enqueue(AssetIdQueueEntry entry) throws QueueException {
		QueueTables.addRow(ics, getTableName(), "id", ics.genID(false), "assettype", entry.getType(), "assetid",
				Long.toString(entry.getId()), "optype", entry.getOp().name());
	}

	public List<AssetIdQueueEntry> getQueueEntries(int max) throws QueueException {
		PreparedStmt stmt = new PreparedStmt("SELECT assettype, assetid, optype FROM " + getTableName() + " ORDER BY id",
				Collections.singletonList(getTableName()));
		IList l = ics.SQL(stmt, stmt.newParam(), false);
		List<AssetIdQueueEntry> ret = new ArrayList<AssetIdQueueEntry>();
		try {
			for (int row = 1; l != null && l.hasData() && row <= l.numRows() && (max < 0 || ret.size() < max); row++) {
				l.moveTo(row);
				ret.add(new AssetIdQueueEntry(l.getValue("assettype"), Long.parseLong(l.getValue("assetid")),
						AssetIdQueueEntry.OP_TYPE.valueOf(l.getValue("optype")), true));
			}
		} catch (NoSuchFieldException e) {
			throw new QueueException("Queue table " + getTableName() + " lacks a column", e);
		}
		return ret;
	}

	public void removeQueueEntries(List<AssetIdQueueEntry> entries) throws QueueException {
		for (AssetIdQueueEntry e : entries) {
			PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE assettype=? AND assetid=? AND optype=?",
					Collections.singletonList(getTableName()));
			stmt.setElement(0, getTableName(), "assettype");
			stmt.setElement(1, getTableName(), "assetid");
			stmt.setElement(2, getTableName(), "optype");
			StatementParam p = stmt.newParam();
			p.setString(0, e.getType());
			p.setLong(1, e.getId());
			p.setString(2, e.getOp().name());
			QueueTables.execute(ics, stmt, p);
		}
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
		return null;
	}

	/** @return "Update": the entries say themselves whether an asset was saved or deleted */
	public String getAction() {
		return "Update";
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return QUEUE_TYPE + " queue " + name;
	}
}
