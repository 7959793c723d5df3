/*
 * Stand-in written from its callers for the XML object model's node class, which no registry
 * serves: a node of a given type and tag with its attributes, children and text, which saves
 * itself as XML. Text nodes are written as they stand (callers escape their own values);
 * attribute values are escaped on output.
 */
package com.ms.xml.om;

import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ElementImpl implements Element {

    private final Name tag;
    private final int type;
    private String text;
    private Element parent;
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<Element> children = new ArrayList<>();

    public ElementImpl(Name tag, int type) {
        this.tag = tag;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Name getTagName() {
        return tag;
    }

    @Override
    public String getText() {
        if (type != ELEMENT && type != DOCUMENT) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (Element child : children) {
            int t = child.getType();
            if (t == ELEMENT || t == PCDATA || t == CDATA || t == WHITESPACE) {
                sb.append(child.getText());
            }
        }
        return sb.toString();
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Element getParent() {
        return parent;
    }

    @Override
    public Object getAttribute(String name) {
        Attribute a = find(name);
        return a == null ? null : a.getValue();
    }

    @Override
    public void setAttribute(String name, Object value) {
        Attribute a = find(name);
        if (a == null) {
            attributes.add(new Attribute(Name.create(name), value));
        } else {
            a.setValue(value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(find(name));
    }

    private Attribute find(String name) {
        for (Attribute a : attributes) {
            if (a.getName().getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    @Override
    public Enumeration getAttributes() {
        return Collections.enumeration(new ArrayList<>(attributes));
    }

    @Override
    public int numAttributes() {
        return attributes.size();
    }

    @Override
    public int numElements() {
        return children.size();
    }

    @Override
    public Element getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public ElementCollection getChildren() {
        return new ElementCollection(children);
    }

    @Override
    public Enumeration getElements() {
        return new ElementEnumeration(this);
    }

    @Override
    public void addChild(Element elem, Element after) {
        int at = after == null ? -1 : children.indexOf(after);
        children.add(at < 0 ? children.size() : at + 1, elem);
        if (elem instanceof ElementImpl) {
            ((ElementImpl) elem).parent = this;
        }
    }

    @Override
    public void removeChild(Element elem) {
        // Compares by identity; a node moved to another parent keeps that parent.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == elem) {
                children.remove(i);
                if (elem instanceof ElementImpl && ((ElementImpl) elem).parent == this) {
                    ((ElementImpl) elem).parent = null;
                }
                return;
            }
        }
    }

    @Override
    public void save(XMLOutputStream o) throws IOException {
        switch (type) {
        case ELEMENT:
            StringBuilder sb = new StringBuilder("<").append(tag.getName());
            for (Attribute a : attributes) {
                sb.append(' ').append(a.getName().getName()).append("=\"")
                        .append(escape(String.valueOf(a.getValue()))).append('"');
            }
            if (children.isEmpty()) {
                o.writeChars(sb.append("/>").toString());
                break;
            }
            o.writeChars(sb.append('>').toString());
            saveChildren(o);
            o.writeChars("</" + tag.getName() + ">");
            break;
        case DOCUMENT:
            saveChildren(o);
            break;
        case WHITESPACE:
            if (o.getOutputStyle() != XMLOutputStream.COMPACT) {
                o.writeChars(text);
            }
            break;
        case CDATA:
            o.writeChars("<![CDATA[" + text + "]]>");
            break;
        case COMMENT:
            o.writeChars("<!--" + text + "-->");
            break;
        case PI:
            o.writeChars("<?" + tag.getName() + (text == null || text.isEmpty() ? "" : " " + text) + "?>");
            break;
        case ENTITYREF:
            o.writeChars("&" + tag.getName() + ";");
            break;
        default:
            o.writeChars(text == null ? "" : text);
            break;
        }
    }

    private void saveChildren(XMLOutputStream o) throws IOException {
        for (Element child : children) {
            child.save(o);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
