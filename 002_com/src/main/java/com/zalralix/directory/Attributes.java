/*
 * The attributes of a directory entry, by id, in the order they were put. Putting a value under
 * an id replaces the attribute of that id.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes
{
    private final ICS ics;
    private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

    public Attributes(ICS ics)
    {
        this.ics = ics;
    }

    public Attributes(ICS ics, String id, Object value)
    {
        this(ics);
        put(id, value);
    }

    public void put(String id, Object value)
    {
        put(new Attribute(ics, id, value));
    }

    public void put(Attribute attribute)
    {
        attributes.put(attribute.getID(), attribute);
    }

    public Attribute get(String id)
    {
        return attributes.get(id);
    }

    /** The attributes, as Attribute objects. */
    public Enumeration getAll()
    {
        return Collections.enumeration(attributes.values());
    }

    public int size()
    {
        return attributes.size();
    }

    public String toString()
    {
        return attributes.values().toString();
    }
}
