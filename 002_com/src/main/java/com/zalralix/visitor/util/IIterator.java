package com.zalralix.visitor.util;

/**
 * Iterator interface describing an iterator object whose goal is to move
 * along a collection of elements. The iterator doesn't manipulate, for the
 * most part, the collection aside from moving to the next object or removing
 * a current object.
 */
public interface IIterator {

    /**
     * Check for another element in collection starting at the iterator
     * @return if another element is found otherwise false
     */
    boolean hasNext();

    /**
     * Remove currently pointed at element in collection
     */
    void remove();

    /**
     * Move to the next element in the collection
     * @return The next element, or null if there is none
     */
    Object next();

    /**
     * Reset the iterator to the beginning of the collection
     */
    void reset();
}
