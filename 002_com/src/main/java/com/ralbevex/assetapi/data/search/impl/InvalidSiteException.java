/*
 * Query validation failure raised for a site problem; it only forwards message and cause to
 * QueryValidationException.
 */
package com.ralbevex.assetapi.data.search.impl;

public final class InvalidSiteException extends QueryValidationException {
	private static final long serialVersionUID = 1740824371943304603L;

	public InvalidSiteException(final String message) {
		super(message);
	}

	public InvalidSiteException(final Throwable cause) {
		super(cause);
	}

	public InvalidSiteException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
