/*
 * The cache keys of a query: the names of the tables it reads, each held once, in the order they
 * were added. getKeyString joins them with commas, the form ICS takes as the table list of a
 * cached query.
 */
package com.zalralix.basic.querylist;

import com.zalralix.basic.interfaces.ICacheKeys;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Vector;

public class CacheKeys implements ICacheKeys
{
    private final LinkedHashSet<String> keys = new LinkedHashSet<String>();

    public CacheKeys()
    {
    }

    public ICacheKeys duplicate()
    {
        CacheKeys copy = new CacheKeys();
        copy.keys.addAll(keys);
        return copy;
    }

    public void merge(ICacheKeys in)
    {
        Enumeration e = in.getKeys();
        while (e.hasMoreElements())
            keys.add((String) e.nextElement());
    }

    public void addKey(String key)
    {
        keys.add(key);
    }

    public int getCount()
    {
        return keys.size();
    }

    public Enumeration getKeys()
    {
        return new Vector<String>(keys).elements();
    }

    /** True when both hold the same keys. */
    public boolean match(ICacheKeys in)
    {
        if (in.getCount() != keys.size())
            return false;
        Enumeration e = in.getKeys();
        while (e.hasMoreElements())
            if (!keys.contains(e.nextElement()))
                return false;
        return true;
    }

    public boolean member(String key)
    {
        return keys.contains(key);
    }

    public String getKeyString()
    {
        return String.join(",", keys);
    }
}
