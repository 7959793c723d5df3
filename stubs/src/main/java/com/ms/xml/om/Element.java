/*
 * Stand-in written from its callers for the XML object model's node interface, which no registry
 * serves. Every node of a parsed document is an Element of one of the types below: elements carry
 * a tag name, attributes and children; text, CDATA, whitespace and comment nodes carry text; an
 * entity reference the parser could not expand carries the entity's name as its tag.
 */
package com.ms.xml.om;

import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.Enumeration;

public interface Element {

    int ELEMENT = 0;
    int PCDATA = 1;
    int COMMENT = 2;
    int DOCUMENT = 3;
    int PI = 5;
    int CDATA = 6;
    int ENTITYREF = 11;
    int WHITESPACE = 12;

    int getType();

    /**
     * Null for nodes without a name (text, CDATA, whitespace, comments, the document).
     */
    Name getTagName();

    /**
     * The node's own text, or for an element the text of all its descendants joined.
     */
    String getText();

    void setText(String text);

    Element getParent();

    /**
     * The attribute's value, or null when the element has no attribute of that name.
     */
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);

    /**
     * Enumerates the element's Attribute objects in document order.
     */
    Enumeration getAttributes();

    int numAttributes();

    int numElements();

    /**
     * The child at the index, or null when the index is out of range.
     */
    Element getChild(int index);

    ElementCollection getChildren();

    /**
     * Enumerates the immediate children in document order.
     */
    Enumeration getElements();

    /**
     * Adds elem as a child right after the child after, or at the end when after is null.
     */
    void addChild(Element elem, Element after);

    void removeChild(Element elem);

    void save(XMLOutputStream o) throws IOException;
}
