/*
 * One attribute of a directory entry: its id and its values, in the order they were added.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class Attribute
{
    private final String id;
    private final List<Object> values = new ArrayList<Object>();

    public Attribute(ICS ics, String id)
    {
        this.id = id;
    }

    public Attribute(ICS ics, String id, Object value)
    {
        this(ics, id);
        values.add(value);
    }

    public String getID()
    {
        return id;
    }

    public void add(Object value)
    {
        values.add(value);
    }

    /** The first value, or null when there is none. */
    public Object get()
    {
        return values.isEmpty() ? null : values.get(0);
    }

    public Object get(int i)
    {
        return values.get(i);
    }

    public Enumeration getAll()
    {
        return Collections.enumeration(values);
    }

    public int size()
    {
        return values.size();
    }

    public String toString()
    {
        return id + ": " + values;
    }
}
