/*
 * Stores key-to-value pairs in a Hashtable for lookup and keeps the same values in a Vector that
 * fixes their order. Every insert runs through set(key, value, index), which puts into the table
 * and inserts into the vector, and every removal takes the value out of both. Without a
 * comparator, new values are appended in insertion order. With one, indexOf() binary-searches the
 * vector for the insert position, which assumes the vector is already ordered by that comparator.
 */
package com.zalralix.visitor.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A thread-safe implementation of a vector-hashtable backed sorted collection. The vector
 * will maintain the order by which elements should be retrieved and the hashtable is used
 * for efficiently accessing element based on keys. Therefore, an element, if removed, must
 * be removed from both data structures.
 */
public class HashOrderedSet implements IKeyedCollection, Cloneable {

    private Vector vector_ = null;
    private Hashtable hashTable_ = null;
    /**
     * Default comparator for the two-argument set(); when it is null, new values go to the end of
     * the vector.
     */
    private IHashOrderedSetCompare orderObject_ = null;

    /**
     * Constructor for an empty ordered set
     */
    public HashOrderedSet() { this( 10 ); }

    /**
     * Constructor for an empty ordered set having given initial size
     * @param initialCapacity The initial size of the data structure
     */
    public HashOrderedSet( int initialCapacity ) { this( initialCapacity, 0 ); }

    /**
     * Constructor for an empty ordered set having initial and capacity increment size
     * @param initialCapacity Initial size of collection
     * @param capacityIncrement Amount to increase collection by
     */
    public HashOrderedSet( int initialCapacity, int capacityIncrement )
    {
        this( initialCapacity, capacityIncrement, null );
    }

    /**
     * Fully populated constructor to construct an ordered hash set
     * @param initialCapacity Initial size of collection
     * @param capacityIncrement Amount to increase collection by
     * @param orderObject A comparator to sort elements in the vector
     */
    public HashOrderedSet(
            int initialCapacity,
            int capacityIncrement,
            IHashOrderedSetCompare orderObject ) {
        vector_ = new Vector( initialCapacity, capacityIncrement );
        hashTable_ = new Hashtable( initialCapacity );
        orderObject_ = orderObject;
    }

    /**
     * Make a shallow copy of this object
     * @return A copy of the object
     * @throws CloneNotSupportedException Thrown whenever a member does not support Cloneable
     */
    public Object clone() throws CloneNotSupportedException {
        HashOrderedSet object = (HashOrderedSet)super.clone();

        // The Vector and the Hashtable are copied, so the clone can gain or lose entries on its
        // own, while the stored keys and values and the comparator are shared with the original.
        object.vector_ = (Vector)vector_.clone();
        object.hashTable_ = (Hashtable)hashTable_.clone();

        return object;
    }

    /**
     * Get an object based on its index value
     * @param object Search the collection for this object
     * @return The object sought, null otherwise
     */
    public synchronized Object get( Object object )
    {
        return hashTable_.get( object );
    }

    /**
     * Set an object as an element in the set
     * @param object The object to add
     * @return true whenever the object was not found in the collection and it was added.
     */
    public synchronized boolean set( Object object )
    {
        // The key doubles as the value, and the result reports only whether the key was absent
        // beforehand.
        boolean didAdd = !contains( object );

        if( didAdd ) {
            set( object, object );
        }
        return didAdd;
    }

    /**
     * Set an object as an element in the set using a given key
     * @param key The key of the object use to compare against
     * @param value The element object to add
     * @return The object replaced, otherwise null
     */
    public synchronized Object set( Object key, Object value )
    {
        // Delegates with the instance comparator, so the order follows the orderObject_ given at
        // construction.
        return set( key, value, orderObject_ );
    }

    /**
     * Set an object into the set using a given object to compare using as a
     * key and as the element value.
     * @param key The key of the object use to compare against
     * @param orderObject Given object to compare obj2 for Vector ordering
     * @return The object replaced, otherwise null
     */
    public synchronized Object set( Object key, IHashOrderedSetCompare orderObject )
    {
        // Uses the key as its own value, so the comparator compares the key against stored values
        // of the same kind.
        return set( key, key, orderObject );
    }

    /**
     * Set an object into the set using a given object to compare for Vector ordering
     * @param key The key of the object use to compare against
     * @param value The element object to add
     * @param orderObject Given object to compare obj2 for Vector ordering
     * @return The object replaced, otherwise null
     */
    public synchronized Object set( Object key, Object value, IHashOrderedSetCompare orderObject )
    {
        // Remove key first so that order index is recalculated in post-removal state
        remove( key );

        // Add object at correct index in order
        return set(
                key,
                value,
                orderObject == null ? vector_.size() : indexOf( key, orderObject ) );
    }

    /**
     * Set the object at given index
     * @param key Add the object to the collection using this key
     * @param value Element to add
     * @param index Add the object at this position
     * @return The value of the key in Hash when value is removed
     */
    public synchronized Object set( Object key, Object value, int index )
    {
        // Hashtable.put returns the value previously mapped to the key, and that value is taken
        // out of the vector by equality before the new value is inserted. Because the removal
        // comes first, later positions shift down: for [A,B,C] where A's key is given A' at index
        // 2, the vector becomes [B,C] and then [B,C,A']. On the path from set(key, value,
        // orderObject) the key was already removed, so put returns null there.
        Object object = hashTable_.put( key, value );

        // If the object was replaced then remove the replaced object
        if( object != null ) {
            vector_.removeElementAt( vector_.indexOf( object ) );
        }
        vector_.insertElementAt( value, index );

        return object;
    }

    /**
     * Remove an object from the collection
     * @param object Object to remove
     * @return true if removed otherwise false
     */
    public synchronized boolean remove( Object object )
    {
        // Hashtable.remove yields the stored value, and removeElement drops the first vector entry
        // equal to it; an absent key leaves both structures untouched and returns false.
        Object element = hashTable_.remove( object );

        if( element != null ) {
            vector_.removeElement( element );
        }
        return element != null;
    }

    /**
     * Check if a given object is in the collection
     * @param object Object to search for
     * @return true if found otherwise false
     */
    public synchronized boolean contains( Object object )
    {
        return hashTable_.containsKey( object );
    }

    /**
     * Get the object at the given position
     * @param index The position to get element at
     * @return The element at index or null
     */
    public synchronized Object elementAt( int index )
    {
        // Indexes follow the vector's order, and an index outside 0 to size()-1 throws
        // ArrayIndexOutOfBoundsException from Vector.
        return vector_.elementAt( index );
    }

    /**
     * Get the number of objects in the collection
     * @return The total number of elements in the collection
     */
    public synchronized int size()
    {
        return vector_.size();
    }

    /**
     * Clear the collection removing all member elements
     */
    public synchronized void clear()
    {
        vector_.removeAllElements();
        hashTable_.clear();
    }

    /**
     * Compare current set to another. The other object must be of the same class
     * @param object The object to be compared to current
     * @return true if the objects are equivalent, otherwise false
     */
    public boolean equals( Object object ) {
        boolean isEqual = object == this;

        if( !isEqual && object instanceof HashOrderedSet ) {
            HashOrderedSet target = (HashOrderedSet)object;

            // Sets of different sizes differ at once; otherwise the keys are walked in this set's
            // Hashtable order, and each key's value is looked up with get() on both sides.
            isEqual = size() == target.size();
            if( isEqual ) {
                // Check all key, value maps
                Enumeration e1 = keys();
                Enumeration e2 = keys();
                while( isEqual && e1.hasMoreElements() && e2.hasMoreElements() ) {
                    Object k1 = e1.nextElement();
                    Object k2 = e2.nextElement();

                    isEqual = k1 == null ? k2 == null : k1.equals( k2 );
                    if( isEqual ) {
                        Object v1 = get( k1 );
                        Object v2 = target.get( k2 );
                        isEqual = v1 == null ? v2 == null : v1.equals( v2 );
                    }
                }
                // Make sure that both Enumeration(s) are empty
                if( isEqual ) {
                    isEqual = !e1.hasMoreElements() && !e2.hasMoreElements();
                }
            }
        }
        return isEqual;
    }

    /**
     * Get the a list of all elements
     * @return Enumeration of all elements in the collection
     */
    public synchronized Enumeration elements(){
        return vector_.elements();
    }

    /**
     * Get an enumeration of all keys. Assuming that insertion operations have
     * occurred then entering the enumerated keys into the set's get() method
     * should retrieve all elements in the elements() enumeration.
     * @return The enumeration of all keys in the collection
     */
    public synchronized Enumeration keys()
    {
        // Keys come in Hashtable order, which generally differs from the vector order given by
        // elements().
        return hashTable_.keys();
    }

    /**
     * Sort the ordered set using a comparator
     * @param orderObject A comparator
     */
    public synchronized void sort( IHashOrderedSetCompare orderObject )
    {
        // Reorders only the vector, and orderObject_ is neither used nor replaced; the table needs
        // no change because it maps keys to the same value objects. An empty set gives right = -1,
        // so qsort does nothing.
        qsort( 0, vector_.size() - 1, orderObject );
    }

    private void qsort( int left, int right, IHashOrderedSetCompare orderObject )
    {
        int l = left;
        int r = right;
        if( right > left ) {
            // Partitions around the value at the middle index. l moves past values ordering before
            // it and r moves back past values ordering after it, and out-of-place pairs are
            // swapped until l and r cross; each side is then sorted recursively. The l < right and
            // r > left guards keep the scans inside the current range.
            Object mid = vector_.elementAt( ( left + right ) / 2 );
            while( l <= r ) {
                while( (l < right) && ( orderObject.compareTo( vector_.elementAt( l ), mid ) < 0 ) )
                    ++l;
                while( (r > left) && ( orderObject.compareTo( vector_.elementAt( r ), mid ) > 0 ) )
                    --r;
                if( l <= r )
                    swap( l++, r-- );
            }
            if( left < r )
                qsort( left, r, orderObject );
            if( l < right )
                qsort( l, right, orderObject );
        }
    }

    private void swap( int o1, int o2 )
    {
        Object T = vector_.elementAt( o1 );
        vector_.setElementAt( vector_.elementAt( o2 ), o1 );
        vector_.setElementAt( T, o2 );
    }

    /**
     * Work-around for Vector implementation lack of ability to infer where to put
     * a new element in a sorted vector.
     *
     * @param key To test for existence against collection
     * @param orderObject To order collection by. Can not be null.
     * @return If key is in the collection return its index otherwise
     * return the index where the key would be placed.
     */
    private int indexOf( Object key, IHashOrderedSetCompare orderObject )
    {
        int count = vector_.size();
        int start = 0;
        int end = count;
        int mid = 0;
        int item = start;
        Object search = null;
        int comp = 0;
        boolean isFound = false;

        // Binary search over the half-open range [start, end), with count = end - start. For a
        // vector ordered 10, 20, 30 and key 25: item 1 (20) is smaller, so start becomes 2; item 2
        // (30) is larger, so end becomes 2. count then reaches 0 and 2 is returned, the slot
        // between 20 and 30.
        while( !isFound && count > 0 ) {
            mid = (int)( count >> 1 );
            item = start + mid;

            // Compare values
            search = vector_.elementAt( item );
            // The key is compared with a stored value, so the comparator must accept a key and a
            // value. A tie stops the search at that value's index, so the new value is inserted
            // before it.
            comp = orderObject.compareTo( key, search );

            if( comp > 0 ) {
                start = item + 1;
                // Keeping item equal to start means that if the range empties here, the result is
                // the slot after every smaller value.
                item = start;
            } else if( comp < 0 ) {
                end = item;
            } else {
                isFound = true;
            }
            count = end - start;
        }
        return item;
    }
}
