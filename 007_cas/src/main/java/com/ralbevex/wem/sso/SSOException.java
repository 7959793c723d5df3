/*
 * Checked exception of the single-sign-on layer, carrying a message, a cause, or both.
 */
package com.ralbevex.wem.sso;

public class SSOException extends Exception {

	private static final long serialVersionUID = -3168409512836146226L;

	public SSOException(String message) {
		super(message);
	}

	public SSOException(Throwable cause) {
		super(cause);
	}

	public SSOException(String message, Throwable cause) {
		super(message, cause);
	}
}
