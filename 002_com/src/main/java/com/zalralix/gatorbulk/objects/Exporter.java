/*
 * Sends SQL statements to a file, to a database, or nowhere, depending on which constructor ran.
 * put writes each statement followed by a semicolon and a newline, then executes it if a connector
 * exists.
 */
package com.zalralix.gatorbulk.objects;

import java.io.FileWriter;
import java.io.IOException;

class Exporter {
	private DatabaseConnector dc = null;
	private FileWriter f = null;

	public Exporter(String filename) {
		try {
			f = new FileWriter(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file " + filename);
		}
	}
	public Exporter(String driver, String url, String username, String password) {
		dc = new DatabaseConnector(driver, url, username, password);
	}

	public void put(String sql) {
		if (f != null) {
			try {
				// The count sql.length()+2 covers the appended ';' and '\n', so "X" writes three
				// characters.
				f.write(sql + ';' + '\n', 0, sql.length() + 2);
			} catch (IOException e) {
				System.out.println("Error writing to output file");
			}
		}
		if (dc != null) {
			dc.queryNoResult(sql);
		}
	}

	protected void finalize() {
		close();
	}
	public void close() {
		if (f != null) {
			try {
				f.close();
				f = null;
			} catch (IOException e) {
			}
		}
		if (dc != null) {
			dc.close();
			dc = null;
		}
	}

}
