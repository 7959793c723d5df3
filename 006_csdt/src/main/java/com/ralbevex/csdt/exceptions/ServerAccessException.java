/*
 * Unchecked base exception for server access; RestInvocationException extends it.
 */
package com.ralbevex.csdt.exceptions;

public class ServerAccessException extends RuntimeException {

	private static final long serialVersionUID = 8733749097325032256L;

	public ServerAccessException(String message) {
		super(message);
	}

	public ServerAccessException(Throwable cause) {
		super(cause);
	}

}
