/*
 * Raised when an in-context editing tag cannot render its field or widget, e.g. when the editor's
 * template element does not exist or the tag's arguments are invalid.
 */
package com.ralbevex.insite.exceptions;

public class InsiteException extends Exception {

    private static final long serialVersionUID = 1L;

    public InsiteException(String message) {
        super(message);
    }

    public InsiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
