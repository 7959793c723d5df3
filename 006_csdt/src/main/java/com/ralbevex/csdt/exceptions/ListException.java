/*
 * Unchecked exception that holds either a message or a wrapped cause.
 */
package com.ralbevex.csdt.exceptions;

public class ListException extends RuntimeException {

	private static final long serialVersionUID = 8213353723704796122L;

	public ListException(String message) {
		super(message);
	}

	public ListException(Throwable cause) {
		super(cause);
	}

}
