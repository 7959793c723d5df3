/*
 * Checked exception for failures while filtering assets by dimension; it carries a message, a
 * cause, or both.
 */
package com.ralbevex.mda;

import oracle.javatools.annotations.Exported;

/**
 * Thrown when a dimension filter cannot pick an asset.
 */
@Exported
public class DimensionException extends Exception {
	private static final long serialVersionUID = 1L;

	public DimensionException(String message) {
		super(message);
	}

	public DimensionException(Throwable cause) {
		super(cause);
	}

	public DimensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
