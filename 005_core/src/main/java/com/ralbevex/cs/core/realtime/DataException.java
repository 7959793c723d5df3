/*
 * Checked exception of the realtime publishing workers (gathering, serializing, transporting and
 * unpacking resources).
 */
package com.ralbevex.cs.core.realtime;

public class DataException extends Exception {
	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException(Throwable cause) {
		super(cause);
	}
}
