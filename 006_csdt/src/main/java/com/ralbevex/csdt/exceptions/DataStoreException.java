/*
 * Unchecked exception built from either a message alone or a wrapped cause alone.
 */
package com.ralbevex.csdt.exceptions;

public class DataStoreException extends RuntimeException {

    private static final long serialVersionUID = 8935763897514778606L;

    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(Throwable cause) {
        super(cause);
    }

}
