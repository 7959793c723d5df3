/*
 * Wraps one JDBC connection and keeps a doubly linked list of the DatabaseResult objects opened on
 * it, with first and last as head and tail. query hands out a result that links itself in at the
 * tail, and each result's close unlinks itself, which lets close here drain the list before
 * closing the connection. The reader helpers build on query, advanceToRow and getRowValue. SQL
 * errors are printed and turned into null or no action rather than thrown.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

class DatabaseConnector {

	private Connection con = null;
	private DatabaseResult first = null;
	private DatabaseResult last = null;

	public DatabaseConnector(String driver, String url,
							 String username, String password) {

		// If connecting fails, the error is only printed and con stays null; the object is still
		// constructed.
		try {

			// Load database driver if not already loaded.
			Class.forName(driver);

			// Establish connection to database.
			con = DriverManager.getConnection(url, username, password);

			// See if any database warnings occurred.
			checkForWarning(con.getWarnings());

			// display database and driver information
			DatabaseMetaData dma = con.getMetaData();
			System.out.println("\nConnected to " + dma.getURL());
			System.out.println("Driver       " + dma.getDriverName());
			System.out.println("Version      " + dma.getDriverVersion());
			System.out.println("");

		} catch (SQLException ex) {
			processSQLException(ex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// getDate takes a Date and returns a String formatted for use
	// in SQL for the connected database.

	public String getDate(Date date) {
		// Only the Oracle branch builds a vendor expression. Calendar months start at 0, hence the
		// +1, and the hour comes from HOUR_OF_DAY, so it runs 0 to 23 to match the HH24 mask.
		// Fields are joined without zero padding. Other products get a JDBC timestamp literal,
		// and a metadata failure yields null.
		try {
			DatabaseMetaData dbm = con.getMetaData();
			String product = dbm.getDatabaseProductName();
			Calendar current_date = Calendar.getInstance();
			current_date.setTime(date);
			if (product.compareTo("Oracle") == 0) {
				// Note: THIS IS NOT STANDARD.  It is Oracle Specific!!!!
				String str;
				str = "to_date('" +
					current_date.get(Calendar.YEAR) + '-' +
					(current_date.get(Calendar.MONTH) + 1) + '-' +
					current_date.get(Calendar.DATE) + ' ' +
					current_date.get(Calendar.HOUR_OF_DAY) + ':' +
					current_date.get(Calendar.MINUTE) + ':' +
					current_date.get(Calendar.SECOND) +
					 "', 'YYYY-MM-DD HH24:MI:SS')";
				return str;
			}
			return ("{ts '" + new java.sql.Timestamp(date.getTime()) + "'}");
		} catch (SQLException e) {
			System.out.println("SQL Exception in getDate: " + e);
			return (null);
		}
	}

	public void setFirst(DatabaseResult dr) {
		first = dr;
	}
	public void setLast(DatabaseResult dr) {
		last = dr;
	}
	public DatabaseResult getFirst() {
		return first;
	}
	public DatabaseResult getLast() {
		return last;
	}

	protected void finalize() {
		close();
	}

	public void close() {
		// each close() unlinks the result from this connector
		while (first != null)
			first.close();

		// con is set to null after closing, so a second close, such as the one finalize makes,
		// skips it.
		try {
			if (con != null) con.close();
			con = null;
		} catch (SQLException ex) {
			processSQLException(ex);
		}
	}

	public static void processSQLException(SQLException ex){

		System.out.println("\n*** SQLException caught ***\n");

		while (ex != null) {
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("Message:  " + ex.getMessage());
			System.out.println("Vendor:   " + ex.getErrorCode());
			ex = ex.getNextException();
			System.out.println("");
		}

	}

	/**
	 * The returned result owns the statement and runs the query in its constructor. A failing
	 * query still returns a linked result with no result set, whose advanceToRow reports false.
	 * Null comes back only if the statement cannot be created.
	 */
	public DatabaseResult query(String query) {
		try {
			Statement stmt = con.createStatement();
			DatabaseResult dr = new DatabaseResult(stmt, query, this);
			return dr;
		} catch (SQLException ex) {
			processSQLException(ex);
			return null;
		}
	}
	public void queryNoResult(String query) {
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			processSQLException(e);
		}
	}

	/**
	 * Rows whose key or value column reads as null are skipped, and when two rows share a key, the
	 * later row's value replaces the earlier one.
	 */
	public Hashtable createHashTable(String query, String key, String val) {
		Hashtable d = null;

		DatabaseResult dr = query(query);
		if (dr == null) return (null);

		d = new Hashtable();

		while (dr.advanceToRow()) {
			String keyVal = dr.getRowValue(key);
			String valVal = dr.getRowValue(val);
			if ((keyVal != null) && (valVal != null))
				d.put(keyVal, valVal);
		}

		dr.close();

		return (d);
	}

	public String readSingleValue(String query, String column) {
		DatabaseResult dr = query(query);
		if (dr == null) return (null);

		if (!dr.advanceToRow()) return (null);
		String rval = dr.getRowValue(column);
		dr.close();

		return (rval);
	}

	/**
	 * Returns one Hashtable per row that maps each requested column name to its string value; null
	 * columns are left out, so a row of all nulls appears as an empty table.
	 */
	public Vector readResultSet(String query, String columns[]) {
		DatabaseResult dr = query(query);
		if (dr == null) return (null);

		Vector vector = new Vector();

		while (dr.advanceToRow()) {
			Hashtable ht = new Hashtable(8);
			for (int i = 0; i < columns.length; i++) {
				String value = dr.getRowValue(columns[i]);
				if (value != null) ht.put(columns[i], value);
			}
			vector.addElement(ht);
		}

		dr.close();
		return (vector);
	}

	/**
	 * Returns true when at least one warning was chained, after printing every warning in the
	 * chain.
	 */
	public static boolean checkForWarning(SQLWarning warn) throws SQLException {
		boolean rc = false;

		// If a SQLWarning object was given, display the
		// warning messages.  Note that there could be
		// multiple warnings chained together.

		if (warn != null) {
			System.out.println("\n *** Warning ***\n");
			rc = true;
			while (warn != null) {
				System.out.println("SQLState: " + warn.getSQLState());
				System.out.println("Message:  " + warn.getMessage());
				System.out.println("Vendor:   " + warn.getErrorCode());
				System.out.println("");
				warn = warn.getNextWarning();
			}
		}

		return rc;
	}
}
