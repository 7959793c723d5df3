/*
 * Date helpers for the JDBC date text the database layer stores: "yyyy-MM-dd HH:mm:ss", with
 * ".SSS" added unless the system property cs.useMilliseconds is false.
 */
package com.ralbevex.cs.core.db;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Util {
	/** False only when -Dcs.useMilliseconds=false is given. */
	public static final boolean USEMILLISECONDS = !"false".equalsIgnoreCase(System.getProperty("cs.useMilliseconds"));

	private Util() {
	}

	/**
	 * @return d as JDBC date text
	 */
	public static String formatJdbcDate(Date d) {
		return new SimpleDateFormat(USEMILLISECONDS ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss").format(d);
	}

	/**
	 * @return the date of JDBC date text s (fraction ignored unless USEMILLISECONDS), or null
	 *         when s does not parse
	 */
	public static Date parseJdbcDate(String s) {
		try {
			Timestamp t = Timestamp.valueOf(s.trim());
			long ms = t.getTime();
			if (!USEMILLISECONDS) {
				ms -= t.getNanos() / 1000000;
			}
			return new Date(ms);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
