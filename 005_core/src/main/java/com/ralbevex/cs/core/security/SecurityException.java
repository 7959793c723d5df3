/*
 * Raised by the user and group managers when a user, group or membership cannot be found, read or saved.
 */
package com.ralbevex.cs.core.security;

public class SecurityException extends Exception {
	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}
}
