/*
 * Stand-in written from its callers for the XML object model's name class, which no registry
 * serves: the tag name of an element or the name of an attribute.
 */
package com.ms.xml.util;

public class Name {

    private final String name;

    private Name(String name) {
        this.name = name;
    }

    /**
     * Returns null for a null name, so nodes without a tag (text, comments) have no Name.
     */
    public static Name create(String name) {
        return name == null ? null : new Name(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
