/*
 * Raised when the SSO server answers an HTTP request with a status other than the expected one;
 * it keeps that status next to the message or cause.
 */
package com.ralbevex.wem.sso;

public class SSOHTTPException extends Exception {

	private static final long serialVersionUID = 2609861723405791313L;

	private final int status;

	public SSOHTTPException(int status, String message) {
		super(message + " (HTTP status " + status + ")");
		this.status = status;
	}

	public SSOHTTPException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
