/*
 * A ServerAccessException subtype, so handlers that catch ServerAccessException also catch this.
 */
package com.ralbevex.csdt.exceptions;

public class RestInvocationException extends ServerAccessException {

	private static final long serialVersionUID = 6019447424980945663L;

	public RestInvocationException(String message) {
		super(message);
	}

	public RestInvocationException(Throwable cause) {
		super(cause);
	}

}
