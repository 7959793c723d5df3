/*
 * ConnectionPool over a javax.sql.DataSource: connections come from the source (which does the
 * pooling), and a transaction keeps one connection, with auto commit off, per thread.
 */
package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The ThreadLocal holds the thread's connection from beginTransaction until commit or rollback
 * ends it.
 */
public class DataSourceBackedPool implements ConnectionPool {
	private final DataSource dataSource;
	private final ThreadLocal<Connection> transaction = new ThreadLocal<Connection>();

	public DataSourceBackedPool(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Inside a transaction every call returns the same connection, which is why releaseConnection
	 * leaves that one open.
	 */
	public Connection getConnection() throws SQLException {
		Connection c = transaction.get();
		return c != null ? c : dataSource.getConnection();
	}

	public void releaseConnection(Connection connection) throws SQLException {
		if (connection != null && connection != transaction.get()) {
			connection.close();
		}
	}

	/**
	 * When a transaction is already open this does nothing; with no nesting count, the first
	 * commit or rollback ends it.
	 */
	public void beginTransaction() throws SQLException {
		if (transaction.get() == null) {
			Connection c = dataSource.getConnection();
			c.setAutoCommit(false);
			transaction.set(c);
		}
	}

	public void commitTransaction() throws SQLException {
		Connection c = transaction.get();
		if (c != null) {
			try {
				c.commit();
			} finally {
				_end(c);
			}
		}
	}

	public void rollbackTransaction() throws SQLException {
		Connection c = transaction.get();
		if (c != null) {
			try {
				c.rollback();
			} finally {
				_end(c);
			}
		}
	}

	/**
	 * The ThreadLocal is cleared first, so the thread is rid of the transaction even if
	 * setAutoCommit or close throws. Auto commit is restored before the connection goes back to
	 * the data source.
	 */
	private void _end(Connection c) throws SQLException {
		transaction.remove();
		c.setAutoCommit(true);
		c.close();
	}
}
