/*
 * Thrown by a TransactionUnit to abort the TransactionBlock it runs in; the block then rolls back.
 */
package com.ralbevex.cs.core.db;

public class TransactionAbortException extends Exception {
	public TransactionAbortException(String message) {
		super(message);
	}

	public TransactionAbortException(Throwable cause) {
		super(cause);
	}
}
