/*
 * Progress of one unpacking task, shared between the task's runs and the thread that watches it:
 * whether it is waiting for data (and for how many resources), whether it failed, and how many
 * resources it saved in the current run and committed over all runs.
 */
package com.ralbevex.realtime;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskStatus {

	private final AtomicBoolean waiting = new AtomicBoolean(false);

	private final AtomicBoolean failed = new AtomicBoolean(false);

	private final AtomicInteger waitingListSize = new AtomicInteger(0);

	private final AtomicInteger saved = new AtomicInteger(0);

	private final AtomicInteger committed = new AtomicInteger(0);

	public AtomicBoolean getWaiting() {
		return waiting;
	}

	public AtomicBoolean getFailed() {
		return failed;
	}

	public AtomicInteger getWaitingListSize() {
		return waitingListSize;
	}

	public AtomicInteger getSaved() {
		return saved;
	}

	public AtomicInteger getCommitted() {
		return committed;
	}

	public void incrementCommitted(int count) {
		committed.addAndGet(count);
	}

	@Override
	public String toString() {
		return "[waiting=" + waiting.get() + ", waitingListSize=" + waitingListSize.get() + ", failed="
				+ failed.get() + ", saved=" + saved.get() + ", committed=" + committed.get() + "]";
	}
}
