/*
 * A Hashtable that takes null values: putting null under a key removes the key, so a key
 * property with no value is simply absent.
 */
package com.zalralix.visitor.data;

import java.util.Hashtable;

public class NullHash extends Hashtable
{
    private static final long serialVersionUID = 1L;

    public NullHash()
    {
    }

    public synchronized Object put(Object key, Object value)
    {
        if (value == null)
            return remove(key);
        return super.put(key, value);
    }
}
