/*
 * Raised by a DataStore that cannot read, write or remove its entries.
 */
package com.ralbevex.cs.core.realtime;

public class DataStoreException extends DataException {
	public DataStoreException(String message) {
		super(message);
	}

	public DataStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataStoreException(Throwable cause) {
		super(cause);
	}
}
