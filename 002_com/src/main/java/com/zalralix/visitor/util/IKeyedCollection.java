package com.zalralix.visitor.util;

import java.util.Enumeration;

/**
 * Implementation of a keyed collection
 */
public interface IKeyedCollection extends ICollection {

    /**
     * Set an object as an element in the set using a given key
     * @param key The key of the object use to compare against
     * @param value The element object to add
     * @return If the object exists in the collection return it otherwise null.
     */
    Object set( Object key, Object value );

    /**
     * Get an enumeration of all keys
     * @return An enumeration of all keys
     */
    Enumeration keys();
}
