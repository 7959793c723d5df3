/*
 * Unchecked exception with no cause constructor; it carries an optional message only.
 */
package com.ralbevex.csdt.exceptions;

public class NoCurrentProjectException extends RuntimeException {

	private static final long serialVersionUID = -4753662288605928945L;

	public NoCurrentProjectException() {
		super();
	}

	public NoCurrentProjectException(String message) {
		super(message);
	}

}
