/*
 * Registry of ConnectionPools by data source name, and of the pool the current thread works with.
 */
package com.ralbevex.cs.core.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionPoolFactory {
	private static final Map<String, ConnectionPool> NAMED = new ConcurrentHashMap<String, ConnectionPool>();
	private static final ThreadLocal<ConnectionPool> THREAD = new ThreadLocal<ConnectionPool>();

	private ConnectionPoolFactory() {
	}

	public static ConnectionPool getNamedConnectionPool(String name) {
		return NAMED.get(name);
	}

	public static void setNamedConnectionPool(String name, ConnectionPool pool) {
		NAMED.put(name, pool);
	}

	public static void registerPoolForThread(ConnectionPool pool) {
		THREAD.set(pool);
	}

	/**
	 * @return the pool registered for this thread, or null
	 */
	public static ConnectionPool getConnectionPool() {
		return THREAD.get();
	}
}
