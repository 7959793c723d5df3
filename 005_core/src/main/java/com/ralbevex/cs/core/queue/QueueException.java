/*
 * Raised when an asset queue cannot be read or written.
 */
package com.ralbevex.cs.core.queue;

public class QueueException extends Exception {
	public QueueException(String message) {
		super(message);
	}

	public QueueException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueueException(Throwable cause) {
		super(cause);
	}
}
