/*
 * Stand-in written from its callers for the XML object model's attribute class, which no registry
 * serves: one name and value pair of an element.
 */
package com.ms.xml.util;

public class Attribute {

    private final Name name;
    private Object value;

    public Attribute(Name name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Name getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
