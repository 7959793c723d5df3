/*
 * Unchecked exception that holds either a message or a wrapped cause.
 */
package com.ralbevex.csdt.exceptions;

public class ImportException extends RuntimeException {

	private static final long serialVersionUID = 1042555330966875618L;

	public ImportException(String message) {
		super(message);
	}

	public ImportException(Throwable cause) {
		super(cause);
	}

}
