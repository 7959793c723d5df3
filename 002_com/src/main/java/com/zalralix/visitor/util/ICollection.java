package com.zalralix.visitor.util;

import java.util.Enumeration;

/**
 * Implementation of a collection class.
 */
public interface ICollection {

    /**
     * Get the object at the given position
     * @param index The position to get element at
     * @return The element at index or null
     */
    Object elementAt( int index );

    /**
     * Get an object based on its index value
     * @param object Search the collection for this object
     * @return The object sought, null otherwise
     */
    Object get( Object object );

    /**
     * Set an object as an element in the set
     * @param object The object to add
     * @return If the object is added return true otherwise false
     */
    boolean set( Object object );

    /**
     * Remove an object from the collection
     * @param object Object to remove
     * @return true if removed otherwise false
     */
    boolean remove( Object object );

    /**
     * Check if a given object is in the collection
     * @param object Object to search for
     * @return true if found otherwise false
     */
    boolean contains( Object object );

    /**
     * Get the number of objects in the collection
     * @return The total number of elements in the collection
     */
    int size();

    /**
     * Clear the collection removing all member elements
     */
    void clear();

    /**
     * Compare current to another
     * @param object The object to be compared to current
     * @return true if the two objects are the same class and equivalent
     */
    boolean equals( Object object );

    /**
     * Get the a list of all elements
     * @return Enumeration of all elements in the collection
     */
    Enumeration elements();
}
