/*
 * Base of the unpacking tasks: holds the task's data store, deserializer and messenger and one
 * status kept over all its runs. Each run calls execute with that status. waitFor claims a data
 * store key for this task, so two tasks never work on the same key at once; the claim is dropped
 * when the run ends.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BasicTask implements Task {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	/** Data store keys and the task working on each. */
	private static final ConcurrentMap<String, BasicTask> CLAIMS = new ConcurrentHashMap<String, BasicTask>();

	protected final DataStore<Storable> ds;

	protected final Deserializer des;

	protected final Messenger msg;

	private final String identifier;

	private final TaskStatus status = new TaskStatus();

	private final List<String> claimedKeys = new ArrayList<String>();

	protected BasicTask(String name, DataStore<Storable> dataStore, Deserializer deserializer, Messenger messenger) {
		this.identifier = name + "-" + SEQUENCE.incrementAndGet();
		this.ds = dataStore;
		this.des = deserializer;
		this.msg = messenger;
	}

	/**
	 * Does the task's work, recording its outcome in the status.
	 */
	public abstract void execute(TaskStatus status) throws DataException;

	public TaskStatus call() throws Exception {
		try {
			execute(status);
		} finally {
			synchronized (claimedKeys) {
				for (String key : claimedKeys) {
					CLAIMS.remove(key, this);
				}
				claimedKeys.clear();
			}
		}
		return status;
	}

	public TaskStatus getCurrentStatus() {
		return status;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The storables under the key, an empty list when the store has none yet, or null when
	 * another task is working on the key.
	 */
	protected List<Storable> waitFor(String key) {
		BasicTask owner = CLAIMS.putIfAbsent(key, this);
		if (owner != null && owner != this) {
			return null;
		}
		synchronized (claimedKeys) {
			if (!claimedKeys.contains(key)) {
				claimedKeys.add(key);
			}
		}
		List<Storable> storables = ds.get(key);
		return storables == null ? new ArrayList<Storable>() : storables;
	}

	@Override
	public String toString() {
		return identifier + " " + status;
	}
}
