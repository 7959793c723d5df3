/*
 * Final checked exception for index source failures, with the usual four constructors: none,
 * message, message with cause, or cause alone.
 */
package com.ralbevex.cs.core.search.source;

import oracle.javatools.annotations.Exported;

@Exported
public final class IndexSourceException extends Exception {

    public IndexSourceException() {
        super();
    }

    public IndexSourceException(String message) {
        super(message);
    }

    public IndexSourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public IndexSourceException(Throwable cause) {
        super(cause);
    }

}
