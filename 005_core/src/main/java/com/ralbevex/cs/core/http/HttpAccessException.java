/*
 * Raised when HttpAccess cannot send a request or read its reply.
 */
package com.ralbevex.cs.core.http;

public class HttpAccessException extends Exception {
	public HttpAccessException(String message) {
		super(message);
	}

	public HttpAccessException(Throwable cause) {
		super(cause);
	}
}
