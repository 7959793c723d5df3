/*
 * Stand-in written from its callers for the XML object model's child collection, which no
 * registry serves: the children of an element, fixed when the collection was taken.
 */
package com.ms.xml.om;

import java.util.ArrayList;
import java.util.List;

public class ElementCollection {

    private final List<Element> children;

    public ElementCollection(List<Element> children) {
        this.children = new ArrayList<>(children);
    }

    public int getLength() {
        return children.size();
    }

    public Element getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }
}
