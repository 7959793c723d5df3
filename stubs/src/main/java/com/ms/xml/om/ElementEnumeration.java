/*
 * Stand-in written from its callers for the XML object model's child enumeration, which no
 * registry serves: walks the immediate children of an element (or document) in document order,
 * as they were when the enumeration was made.
 */
package com.ms.xml.om;

import java.util.Enumeration;

public class ElementEnumeration implements Enumeration<Element> {

    private final ElementCollection children;
    private int next;

    public ElementEnumeration(Element root) {
        this.children = root.getChildren();
    }

    @Override
    public boolean hasMoreElements() {
        return next < children.getLength();
    }

    @Override
    public Element nextElement() {
        return children.getChild(next++);
    }
}
