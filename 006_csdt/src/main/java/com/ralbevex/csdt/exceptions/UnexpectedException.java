/*
 * Unchecked exception for failures the plug-in cannot recover from, built from a message, a
 * wrapped cause, or both.
 */
package com.ralbevex.csdt.exceptions;

public class UnexpectedException extends RuntimeException {

    private static final long serialVersionUID = 4213365078934617041L;

    public UnexpectedException(String message) {
        super(message);
    }

    public UnexpectedException(Throwable cause) {
        super(cause);
    }

    public UnexpectedException(String message, Throwable cause) {
        super(message, cause);
    }

}
