/*
 * Runs one query on a Statement and exposes its rows through a forward-only cursor: advanceToRow
 * moves to the next row, and getRowValue or getRowValue2 read columns from it. Each instance
 * registers itself with its DatabaseConnector on construction and unlinks itself on close, so the
 * connector can close every open result.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

public class DatabaseResult {
	private Statement stmt;
	private ResultSet rs;
	private ResultSetMetaData rsmd;
	private int numCols;
	private DatabaseConnector parent;
	private DatabaseResult nextResult = null;
	private DatabaseResult prevResult = null;
	private int rowNum;
	private Vector columns;

	public DatabaseResult(Statement stmt, String query, DatabaseConnector parent) {
		this.parent = parent;
		numCols = 0;
		rowNum = 0;

		this.stmt = stmt;
		rsmd = null;
		rs = null;

		// If execution fails, rs stays null and columns is never built, yet the result is still
		// linked into the connector below.
		try {
			rs = stmt.executeQuery(query);

			rsmd = rs.getMetaData();
			numCols = rsmd.getColumnCount();

			// column names in result set order (JDBC indices are 1-based)
			columns = new Vector();
			for (int i = 0; i < numCols; i++) {
				columns.insertElementAt(rsmd.getColumnName(i+1), i);
			}
		} catch (SQLException ex) {
			parent.processSQLException(ex);
		}

		// append this result to the connector's list of open results
		DatabaseResult dr = parent.getLast();
		if (dr == null) {
			parent.setFirst(this);
		} else {
			// Linking to the old tail in both directions keeps the list walkable from first and
			// lets close unlink in constant time.
			this.prevResult = dr;
			dr.setNext(this);
		}

		parent.setLast(this);

	}

	/**
	 * Chooses the Java type from the column's SQL type. NUMERIC with scale 0 gives Integer; any
	 * other scale gives Float, as does DOUBLE, so a scale-2 NUMERIC holding 3.25 comes back as
	 * Float 3.25. An unknown column name returns null, as does an unlisted type after a message is
	 * printed.
	 */
	Object getRowValue2(String column) {
		int col = columns.indexOf(column);
		if (col > -1) {
			try {
				switch (rsmd.getColumnType(col+1)) {
				case Types.LONGVARCHAR: return(rs.getString(col+1));
				case Types.CHAR: return(rs.getString(col+1));
				case Types.NUMERIC: if (rsmd.getScale(col+1) == 0) {
									return(new Integer(rs.getInt(col+1)));
								} else {
									return(new Float(rs.getDouble(col+1)));
								}
				case Types.INTEGER: return(new Integer(rs.getInt(col+1)));
				case Types.DOUBLE: return(new Float(rs.getDouble(col+1)));
				case Types.VARCHAR: return(rs.getString(col+1));
				case Types.TIMESTAMP: return(rs.getTimestamp(col+1));
				default:
					System.out.println("Found unknown type " +
									   rsmd.getColumnTypeName(col+1) + " (" +
									   rsmd.getColumnType(col+1) + ")");
					return (null);
				}
			} catch (SQLException e) {
				parent.processSQLException(e);
			}
		}
		return (null);
	}

	String getRowValue(String column) {
		if (rs == null) return (null);

		try {
			return(rs.getString(column));
		} catch (SQLException ex) {
			System.out.println("Unable to retrieve column "+column+
							   " in row "+rowNum);
			parent.processSQLException(ex);
		}
		return (null);
	}

	/**
	 * Reports only whether the query produced a result set, not whether rows remain.
	 */
	public boolean hasMoreElements() {
		if (rs == null)
			return (false);
		else
			return (true);
	}

	public boolean advanceToRow() {
		if (rs == null) return (false);

		boolean retval = false;

		try {
			// rowNum is bumped before next, so it holds the 1-based number of the row being moved
			// to, which the error messages quote.
			rowNum++;
			retval = rs.next();
		} catch (SQLException ex) {
			System.out.println("Could not advance to row " + rowNum);
			parent.processSQLException(ex);
			retval = false;
		}

		return (retval);
	}

	public int getNumCols() {
		return (numCols);
	}

	protected void finalize() {
		close();
	}
	/**
	 * Unlinking ties the neighbours together: closing B in A, B, C sets A's next to C and C's prev
	 * to A, and closing the only result empties first and last. Clearing parent makes a repeat
	 * close skip the unlinking.
	 */
	public void close() {
		try {
			if (stmt != null) stmt.close();
			stmt = null;
			numCols = 0;
		} catch (SQLException ex) {
			ex.printStackTrace();
			parent.processSQLException(ex);
		}
		// unlink this result from the connector's list
		if (parent != null) {
			if (prevResult == null) {
				parent.setFirst(nextResult);
			} else {
				prevResult.setNext(nextResult);
			}
			if (nextResult == null) {
				parent.setLast(prevResult);
			} else {
				nextResult.setPrev(prevResult);
			}
			parent = null;
			nextResult = null;
			prevResult = null;
		}
	}

	public void setNext(DatabaseResult next) {
		nextResult = next;
	}
	public void setPrev(DatabaseResult prev) {
		prevResult = prev;
	}
	public DatabaseResult getNext() {
		return nextResult;
	}
	public DatabaseResult getPrev() {
		return prevResult;
	}
}
