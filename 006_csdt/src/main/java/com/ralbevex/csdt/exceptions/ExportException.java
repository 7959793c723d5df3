/*
 * Unchecked exception that holds either a message or a wrapped cause.
 */
package com.ralbevex.csdt.exceptions;

public class ExportException extends RuntimeException {

	private static final long serialVersionUID = -5457421597426248723L;

	public ExportException(String message) {
		super(message);
	}

	public ExportException(Throwable cause) {
		super(cause);
	}

}
