/*
 * Checked exception raised when a query expression cannot be turned into an engine's native query;
 * the constructors take a message, a message with a cause, or only a cause.
 */
package com.ralbevex.cs.core.search.query;

import oracle.javatools.annotations.Exported;

/**
 * Exception for problems while converting queries to native form
 */
@Exported
public class QueryConversionException extends Exception {
    public QueryConversionException(String s) {
        super(s);
    }

    public QueryConversionException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public QueryConversionException(Throwable throwable) {
        super(throwable);
    }
}
