/*
 * Raised when a template or pagelet cannot be rendered, e.g. for missing or invalid rendering
 * arguments.
 */
package com.ralbevex.insite.exceptions;

public class RenderingException extends InsiteException {

    private static final long serialVersionUID = 1L;

    public RenderingException(String message) {
        super(message);
    }

    public RenderingException(String message, Throwable cause) {
        super(message, cause);
    }
}
