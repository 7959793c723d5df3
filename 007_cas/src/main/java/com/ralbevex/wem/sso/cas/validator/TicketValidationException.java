/*
 * Raised when a ticket cannot be validated: the CAS server rejected it, sent no usable answer, or
 * could not be reached.
 */
package com.ralbevex.wem.sso.cas.validator;

public class TicketValidationException extends Exception {

	private static final long serialVersionUID = -7036248720402711806L;

	public TicketValidationException(final String message) {
		super(message);
	}

	public TicketValidationException(final Throwable cause) {
		super(cause);
	}
}
