/*
 * One sort key for a Query: an attribute name and a direction, fixed at construction because there
 * are no setters.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

/**
 * Use this to define sort order in your query.
 *
 */
@Exported
public final class SortOrder {
    private String _attributeName;
    private boolean _asc;

    public SortOrder(String attributeName, boolean asc) {
        _attributeName = attributeName;
        _asc = asc;
    }

    public String getAttribute() {
        return _attributeName;
    }

    /**
     * True when built with asc set to true.
     */
    public boolean getDirection() {
        return _asc;
    }
}
