/*
 * Lists where-clause comparison operators, each carrying its operator text.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

/**
 * where-clause comparison operators.
 *
 */
@Exported
public enum OpTypeEnum  {
    EQUALS("="),
    NOT_EQUALS("!="),
    LIKE("like"),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    BETWEEN("between"),
    RICHTEXT("richtext"),
    IS("is"),
    IS_NOT("is not"),
    IN("in");

    private String _type;

    OpTypeEnum(String type) {
        _type = type;
    }

    public String getName() {
        return _type;
    }

    /**
     * Returns the operator text, not the constant name: LIKE gives "like" and IS_NOT gives "is
     * not", so valueOf cannot parse it back.
     */
    public String toString() {
        return getName();
    }
}
