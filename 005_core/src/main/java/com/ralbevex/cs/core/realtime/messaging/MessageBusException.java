/*
 * Raised when a MessageBus cannot reach its message store.
 */
package com.ralbevex.cs.core.realtime.messaging;

public class MessageBusException extends Exception {
	public MessageBusException(String message) {
		super(message);
	}

	public MessageBusException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageBusException(Throwable cause) {
		super(cause);
	}
}
