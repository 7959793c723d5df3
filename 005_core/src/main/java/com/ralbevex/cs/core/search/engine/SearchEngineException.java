/*
 * Raised by a SearchEngine that cannot index, search or manage its indexes.
 */
package com.ralbevex.cs.core.search.engine;

public class SearchEngineException extends Exception {
	public SearchEngineException(String message) {
		super(message);
	}

	public SearchEngineException(String message, Throwable cause) {
		super(message, cause);
	}

	public SearchEngineException(Throwable cause) {
		super(cause);
	}
}
