/*
 * Stand-in written from its callers for the XML object model's element factory, which no registry
 * serves. A Document builds every node through its factory: createElement makes the node (the
 * document then sets its text and attributes and adds it to the parent), and parsed is called once
 * an element and all its children have been read.
 */
package com.ms.xml.om;

import com.ms.xml.util.Name;

public interface ElementFactory {

    Element createElement(Element parent, int type, Name tag, String text);

    void parsed(Element elem);
}
