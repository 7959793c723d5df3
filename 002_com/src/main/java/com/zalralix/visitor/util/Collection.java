/*
 * Keeps distinct objects in a Vector together with one cursor, curElement_, which the ICollection
 * methods and the IIterator methods both move. The cursor holds the index of the element most
 * recently returned or inserted. next() advances it, set() inserts just after it, and both remove
 * methods pull it back so that it stays on the same element. Every public method is synchronized
 * on the instance, so the Vector and the cursor always change together.
 */
package com.zalralix.visitor.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection class combines a java.util.Vector with an implementation of
 * an iterator
 */
public class Collection implements ICollection, IIterator {

    /** The start position of the iterator, used when resetting */
    private static final int ITER_START_POS = -1;

    /** The collection of objects */
    private Vector collection_ = null;

    /** The current element in the collection */
    private int curElement_ = ITER_START_POS;

    /**
     * Get an object from the collection
     * @param object Search the collection for this object
     * @return The element equal to object, or null if the collection is empty
     */
    public synchronized Object get( Object object )
    {
        Object element = null;

        if( collection_!= null ) {
            element = collection_.elementAt( collection_.indexOf( object ) );
        }
        return element;
    }

    /**
     * Add an object to the collection
     * @param object Object to add
     * @return true if added false otherwise
     */
    public synchronized boolean set( Object object )
    {
        // Duplicates are refused by equals(), so set() on an object already held returns false and
        // leaves the cursor where it was.
        boolean didAdd = !contains( object );

        if( didAdd ) {
            // The Vector is created only on the first successful set(); until then the other
            // methods treat the missing Vector as an empty collection.
            if( collection_ == null ) {
                collection_ = new Vector();
            }
            // Inserts just after the cursor and moves the cursor onto the new element, so the next
            // call to next() skips it: with the cursor at 1 in [A,B,C], set(X) gives [A,B,X,C]
            // with the cursor at 2, and next() returns C.
            collection_.insertElementAt( object, ++curElement_ );
        }
        return didAdd;
    }

    /**
     * Remove an object from the collection
     * @param object Object to remove
     * @return true if removed otherwise false
     */
    public synchronized boolean remove( Object object )
    {
        boolean didRemove = false;

        if( collection_ != null && collection_.size() > 0 ) {
            int index = collection_.indexOf( object );
            if( index >= 0 ) {
                didRemove = true;
                collection_.removeElementAt( index );
                // Pulling the cursor back when the removed index is at or before it keeps the
                // cursor on the same element: with the cursor at 2 in [A,B,C], remove(A) leaves
                // [B,C] with the cursor at 1, still on C.
                if( index <= curElement_ ) {
                    --curElement_;
                }
            }
        }
        return didRemove;
    }

    /**
     * Check if a given object is in the collection
     * @param object Object to search for
     * @return true if found otherwise false
     */
    public synchronized boolean contains( Object object )
    {
        return collection_ != null && collection_.contains( object );
    }

    /**
     * Get the object at the given position
     * @param index The position to get element at
     * @return The element at index or null
     */
    public synchronized Object elementAt( int index )
    {
        Object object = null;

        if( collection_ != null ) {
            try {
                object = collection_.elementAt( index );
            }
            catch( ArrayIndexOutOfBoundsException e ) {
                // An index out of range still surfaces as ArrayIndexOutOfBoundsException, carrying
                // the original message.
                throw new ArrayIndexOutOfBoundsException( e.getMessage() );
            }
        }
        return object;
    }

    /**
     * Get the number of objects in the collection
     * @return The total number of elements in the collection
     */
    public synchronized int size()
    {
        return collection_ != null ? collection_.size() : 0;
    }

    /**
     * Clear the collection removing all member elements
     */
    public synchronized void clear()
    {
        if( collection_ != null ) {
            collection_.removeAllElements();
            reset();
        }
    }

    /**
     * Get the a list of all elements
     * @return Enumeration of all elements in the collection
     */
    public synchronized Enumeration elements(){
        return collection_.elements();
    }

    /**
     * Check for another element in collection starting at the iterator
     * @return if another element is found otherwise false
     */
    public synchronized boolean hasNext()
    {
        // The cursor starts at -1, so on a new collection or after reset() the first call to
        // next() returns element 0.
        return collection_ != null && curElement_+1 < collection_.size();
    }

    /**
     * Remove currently pointed at element in collection
     */
    public synchronized void remove()
    {
        // Acts only after next() or set() has moved the cursor off its start; stepping the cursor
        // back afterwards makes the next call to next() return the element that followed the
        // removed one.
        if( collection_ != null && curElement_ > ITER_START_POS ) {
            collection_.removeElementAt( curElement_ );
            --curElement_;
        }
    }

    /**
     * Move to the next element in the collection
     * @return The next element, or null if there is none
     */
    public synchronized Object next()
    {
        return hasNext() ? collection_.elementAt( ++curElement_ ) : null;
    }

    /**
     * Reset the iterator to the beginning of the collection
     */
    public synchronized void reset()
    {
        curElement_ = ITER_START_POS;
    }
}
