/*
 * One asset in an asset queue, with what happened to it (added, updated, deleted) and whether it
 * was queued to be pulled later rather than handled at once. Two entries are equal when they name
 * the same asset.
 */
package com.ralbevex.queue;

import com.ralbevex.assetapi.data.AssetId;

public class AssetIdQueueEntry implements AssetId {
	/** What happened to the asset. */
	public enum OP_TYPE {
		ADD, UPDATE, DELETE
	}

	private final String type;
	private final long id;
	private final OP_TYPE op;
	private final boolean pull;

	public AssetIdQueueEntry(AssetId id, OP_TYPE op, boolean pull) {
		this(id.getType(), id.getId(), op, pull);
	}

	public AssetIdQueueEntry(String type, long id, OP_TYPE op, boolean pull) {
		this.type = type;
		this.id = id;
		this.op = op;
		this.pull = pull;
	}

	public String getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public OP_TYPE getOp() {
		return op;
	}

	public boolean isPull() {
		return pull;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AssetIdQueueEntry && id == ((AssetIdQueueEntry) o).id && type.equals(((AssetIdQueueEntry) o).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return type + ":" + id + " " + op;
	}
}
