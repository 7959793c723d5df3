/*
 * A group of TransactionUnits run as one database transaction. The outermost block begins,
 * commits or rolls back the transaction on the thread's ConnectionPool (when one is registered);
 * nested blocks join it. Parameters and callbacks can be scoped to the block itself (LOCAL) or to
 * the outermost block (GLOBAL); POST_COMMIT callbacks run after the commit, with the block still
 * current.
 */
package com.ralbevex.cs.core.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionBlock {
	/** Which block a parameter or callback belongs to. */
	public enum Scope {
		/** this block */
		LOCAL,
		/** the outermost block */
		GLOBAL
	}

	private static final Log log = LogFactory.getLog("com.ralbevex.cs.core.db");

	private final TransactionBlock parent;
	private final List<TransactionUnit> units = new ArrayList<TransactionUnit>();
	private final Map<String, Object> params = new HashMap<String, Object>();
	private final Map<TransactionEvent, List<TransactionCallback>> callbacks = new HashMap<TransactionEvent, List<TransactionCallback>>();
	/** index of the next unit to run */
	private int next;
	private boolean executing;

	TransactionBlock(TransactionBlock parent) {
		this.parent = parent;
	}

	private TransactionBlock _target(Scope scope) {
		TransactionBlock b = this;
		if (scope == Scope.GLOBAL) {
			while (b.parent != null) {
				b = b.parent;
			}
		}
		return b;
	}

	public void add(TransactionUnit unit) {
		units.add(unit);
	}

	public void setParam(String name, Object value, Scope scope) {
		_target(scope).params.put(name, value);
	}

	public Object getParam(String name, Scope scope) {
		return _target(scope).params.get(name);
	}

	/** Registers the callback on this block. */
	public void registerCallback(TransactionEvent event, TransactionCallback callback) {
		registerCallback(event, callback, Scope.LOCAL);
	}

	public void registerCallback(TransactionEvent event, TransactionCallback callback, Scope scope) {
		Map<TransactionEvent, List<TransactionCallback>> m = _target(scope).callbacks;
		List<TransactionCallback> l = m.get(event);
		if (l == null) {
			m.put(event, l = new ArrayList<TransactionCallback>());
		}
		l.add(callback);
	}

	/**
	 * Runs the units in the order added. Any failure rolls the transaction back and is rethrown as
	 * a TransactionAbortException. Called again while the block executes (by one of its units),
	 * it runs only the units added since, within the same transaction.
	 */
	public void execute() throws TransactionAbortException {
		if (executing) {
			_runPending();
			return;
		}
		executing = true;
		TransactionBlock previous = TransactionBlockFct.getCurrentBlock();
		ConnectionPool pool = parent == null ? ConnectionPoolFactory.getConnectionPool() : null;
		TransactionBlockFct.setCurrentBlock(this);
		try {
			try {
				if (pool != null) {
					pool.beginTransaction();
				}
				_runPending();
				if (pool != null) {
					pool.commitTransaction();
				}
			} catch (Throwable e) { // an Error too, or the thread keeps the open transaction and its locks
				if (pool != null) {
					try {
						pool.rollbackTransaction();
					} catch (SQLException e2) {
						log.error("Rollback failed", e2);
					}
				}
				throw e instanceof TransactionAbortException ? (TransactionAbortException) e : new TransactionAbortException(e);
			}
			_fire(TransactionEvent.POST_COMMIT);
		} finally {
			TransactionBlockFct.setCurrentBlock(previous);
			executing = false;
		}
	}

	private void _runPending() throws TransactionAbortException {
		while (next < units.size()) {
			units.get(next++).execute();
		}
	}

	private void _fire(TransactionEvent event) {
		List<TransactionCallback> l = callbacks.remove(event);
		if (l != null) {
			for (TransactionCallback cb : l) {
				try {
					cb.execute();
				} catch (Exception e) {
					log.error("Transaction callback failed on " + event, e);
				}
			}
		}
	}
}
