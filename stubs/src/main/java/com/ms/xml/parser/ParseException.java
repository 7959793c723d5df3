/*
 * Stand-in written from its callers for the XML parser's exception, which no registry serves: a
 * document that could not be parsed, with the line and column where parsing stopped (0 when the
 * failure has no position, such as a read error).
 */
package com.ms.xml.parser;

public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public int line;
    public int column;

    public ParseException(String message, int line, int column, Throwable cause) {
        super(message, cause);
        this.line = line;
        this.column = column;
    }
}
