/*
 * Hands out JDBC connections and holds the thread's open transaction, if any: while one is open,
 * getConnection returns its connection so all work of the thread joins it.
 */
package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionPool {
	Connection getConnection() throws SQLException;

	/** Gives back a connection from getConnection; the transaction's connection stays open. */
	void releaseConnection(Connection connection) throws SQLException;

	void beginTransaction() throws SQLException;

	void commitTransaction() throws SQLException;

	void rollbackTransaction() throws SQLException;
}
