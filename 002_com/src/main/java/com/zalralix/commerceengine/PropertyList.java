/*
 * A property list kept in memory: top-level properties in the order they were set, nested lists
 * reached through dotted names. It has no schema, so the properties it accepts are the ones set
 * in it. clone copies nested lists and vectors, so a copy can be changed without touching the
 * original.
 */
package com.zalralix.commerceengine;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Every accessor goes through value or put, which use owner to walk a dotted name part by part
 * through nested PropertyList objects. Reads stop at a missing level and return -1, null, 0 or
 * false; writes create the missing levels. isValidProperty and validLeafNames reuse isSet and
 * leafNames. initFromPropertyList copies top-level names only, cloning nested lists and vectors,
 * and clone builds on it.
 */
public class PropertyList implements IPropertyList, Cloneable
{
    private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

    public PropertyList()
    {
    }

    /** The list that holds the last part of a dotted name, or null when a level is missing. */
    private PropertyList owner(String name, boolean create)
    {
        PropertyList list = this;
        int dot;
        // For "a.b.c" this steps into a, then b, and leaves "c", the same part last returns.
        while ((dot = name.indexOf('.')) >= 0)
        {
            String part = name.substring(0, dot);
            Object next = list.properties.get(part);
            // A level holding anything but a PropertyList, even another IPropertyList, is not
            // walked; a write replaces it with a new empty list and loses the old value.
            if (!(next instanceof PropertyList))
            {
                if (!create)
                    return null;
                next = new PropertyList();
                list.properties.put(part, next);
            }
            list = (PropertyList) next;
            name = name.substring(dot + 1);
        }
        return list;
    }

    private static String last(String name)
    {
        // With no dot, lastIndexOf gives -1, so the whole name is returned.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private Object value(String name)
    {
        PropertyList list = owner(name, false);
        return list == null ? null : list.properties.get(last(name));
    }

    private void put(String name, Object value)
    {
        // Storing null keeps the name, so count and names include it while isSet reports it unset.
        owner(name, true).properties.put(last(name), value);
    }

    public int getType(String name)
    {
        Object v = value(name);
        // Integer is checked before Long; other Number types such as Short fall through to 5.
        if (v == null)
            return -1;
        if (v instanceof String)
            return 0;
        if (v instanceof Integer)
            return 1;
        if (v instanceof Long)
            return 2;
        if (v instanceof Vector)
            return 3;
        if (v instanceof IPropertyList)
            return 4;
        return 5;
    }

    public boolean isSet(String name)
    {
        return value(name) != null;
    }

    public boolean isValidProperty(String name)
    {
        return isSet(name);
    }

    public String get(String name)
    {
        Object v = value(name);
        // Non-strings go through toString, so an Integer 7 gives "7".
        return v == null ? null : v.toString();
    }

    public int getInt(String name)
    {
        Object v = value(name);
        // Absent and non-numeric values both give 0; a Long beyond int range is truncated by
        // intValue.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String name)
    {
        Object v = value(name);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public Vector getVector(String name)
    {
        Object v = value(name);
        // Returns the stored Vector object itself.
        return v instanceof Vector ? (Vector) v : null;
    }

    public IPropertyList getPropertyList(String name)
    {
        Object v = value(name);
        return v instanceof IPropertyList ? (IPropertyList) v : null;
    }

    public Object getObject(String name)
    {
        return value(name);
    }

    public void set(String name, String value)
    {
        put(name, value);
    }

    public void set(String name, int value)
    {
        put(name, Integer.valueOf(value));
    }

    public void set(String name, Object value)
    {
        put(name, value);
    }

    public void setInt(String name, int value)
    {
        put(name, Integer.valueOf(value));
    }

    public void setLong(String name, long value)
    {
        put(name, Long.valueOf(value));
    }

    public void setVector(String name, Vector value)
    {
        put(name, value);
    }

    public void setPropertyList(String name, IPropertyList value)
    {
        put(name, value);
    }

    public void delete(String name)
    {
        PropertyList list = owner(name, false);
        // A missing level removes nothing; a nested list emptied this way stays in place.
        if (list != null)
            list.properties.remove(last(name));
    }

    public void deleteAll()
    {
        properties.clear();
    }

    public int count()
    {
        // A nested list counts as one entry.
        return properties.size();
    }

    public Enumeration names()
    {
        return new Vector<String>(properties.keySet()).elements();
    }

    public Enumeration leafNames()
    {
        Vector<String> names = new Vector<String>();
        for (Map.Entry<String, Object> e : properties.entrySet())
        {
            if (e.getValue() instanceof IPropertyList)
            {
                // {a: {b: 1}, c: "x"} gives "a.b" and "c"; an empty nested list adds no name.
                Enumeration nested = ((IPropertyList) e.getValue()).leafNames();
                while (nested.hasMoreElements())
                    names.addElement(e.getKey() + "." + nested.nextElement());
            }
            else
                names.addElement(e.getKey());
        }
        return names.elements();
    }

    public Enumeration validLeafNames()
    {
        return leafNames();
    }

    public void initFromPropertyList(IPropertyList other, boolean replace)
    {
        Enumeration e = other.names();
        while (e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            // With replace false, a set name is left whole, so a nested list here is kept as is,
            // not merged with the other's.
            if (replace || !isSet(name))
            {
                Object v = other.getObject(name);
                if (v instanceof IPropertyList)
                    v = ((IPropertyList) v).clone();
                else if (v instanceof Vector)
                    v = ((Vector) v).clone();
                // Names from names() are top-level, so they go straight into the map instead of
                // through put.
                properties.put(name, v);
            }
        }
    }

    public Object clone()
    {
        PropertyList copy;
        try
        {
            // super.clone shares the map reference, so the copy gets a new map before the
            // properties are copied in.
            copy = (PropertyList) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
        copy.properties = new LinkedHashMap<String, Object>();
        copy.initFromPropertyList(this, true);
        return copy;
    }
}
