/*
 * Raised when an event cannot be dispatched to, or handled by, its listeners.
 */
package com.ralbevex.cs.core.event;

public class EventException extends Exception {
	public EventException(String message) {
		super(message);
	}

	public EventException(String message, Throwable cause) {
		super(message, cause);
	}

	public EventException(Throwable cause) {
		super(cause);
	}
}
