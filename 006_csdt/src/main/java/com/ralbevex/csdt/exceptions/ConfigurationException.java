/*
 * Unchecked exception that holds either a message or a wrapped cause, never both.
 */
package com.ralbevex.csdt.exceptions;

public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1997638752240208923L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

}
