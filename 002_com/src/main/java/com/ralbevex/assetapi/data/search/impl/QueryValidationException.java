/*
 * Search failure raised while checking a query before it runs; it only forwards message and cause
 * to SearchException.
 */
package com.ralbevex.assetapi.data.search.impl;

import com.ralbevex.assetapi.data.search.SearchException;

public class QueryValidationException extends SearchException {
	private static final long serialVersionUID = 1L;

	public QueryValidationException(final String message) {
		super(message);
	}

	public QueryValidationException(final Throwable cause) {
		super(cause);
	}

	public QueryValidationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
