/*
 * Runs work so that at most one thread at a time works on the same key; threads asking for a key
 * in use wait for it and then run their own work (which can then find the result the first one
 * made, e.g. a page just cached).
 */
package com.ralbevex.cs.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class KeyThrottle {
	/** The work done under a key. */
	public interface Function {
		void doWork() throws Exception;
	}

	private static final class Entry {
		final ReentrantLock lock = new ReentrantLock();
		int users;
	}

	private final Map<Object, Entry> entries = new HashMap<Object, Entry>();

	/**
	 * Runs the function while no other thread runs one for an equal key.
	 */
	public void execute(Object key, Function function) throws Exception {
		Entry e;
		synchronized (entries) {
			e = entries.get(key);
			if (e == null) {
				entries.put(key, e = new Entry());
			}
			e.users++;
		}
		e.lock.lock();
		try {
			function.doWork();
		} finally {
			e.lock.unlock();
			synchronized (entries) {
				if (--e.users == 0) {
					entries.remove(key);
				}
			}
		}
	}
}
