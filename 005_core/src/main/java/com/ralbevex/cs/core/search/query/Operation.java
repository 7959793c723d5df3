/*
 * Fixed set of engine-independent match operations on a search field; each constant carries a
 * string equal to its own name.
 */
package com.ralbevex.cs.core.search.query;

import oracle.javatools.annotations.Exported;

/**
 * Represents an engine-independent operation that is applied on the search field
 */
@Exported
public enum Operation {
    EQUALS("EQUALS"),
    CONTAINS("CONTAINS"),
    RANGE("RANGE"),
    RANGE_INCLUSIVE("RANGE_INCLUSIVE"),
    STARTS_WITH("STARTS_WITH"),
    PHRASE("PHRASE"),
    WILDCARD("WILDCARD"),
    SIMILAR("SIMILAR");

    /**
     * Set once in the constructor and returned by toString, so printing RANGE_INCLUSIVE gives
     * "RANGE_INCLUSIVE".
     */
    private String type;

    private Operation(String type) {
        this.type = type;
    }

    public String toString() {
        return this.type;
    }
}
