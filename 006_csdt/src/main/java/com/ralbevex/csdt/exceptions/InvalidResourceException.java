/*
 * Unchecked exception, created from just a message or from just an underlying cause.
 */
package com.ralbevex.csdt.exceptions;

public class InvalidResourceException extends RuntimeException {

    private static final long serialVersionUID = 5183867095071957859L;

    public InvalidResourceException(String message) {
        super(message);
    }

    public InvalidResourceException(Throwable cause) {
        super(cause);
    }

}
