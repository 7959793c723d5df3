/*
 * Works as a last-in, first-out stack on a Vector: push() appends, and peek() and pop() use the
 * last element, giving null when empty.
 */
package com.zalralix.visitor.util;

import java.util.Vector;

public class Queue extends Vector {

    public Queue()
    {
        this( 10 );
    }

    public Queue( int capacity )
    {
        this( capacity, 0 );
    }

    public Queue( int capacity, int inc )
    {
        super( capacity, inc );
    }

    public boolean empty()
        { return isEmpty(); }

    public Object peek()
    {
        Object object = null;
        if( !empty() ) {
            object = lastElement();
        }
        return object;
    }

    public Object pop()
    {
        Object object = null;

        if( !empty() ) {
            object = peek();
            removeElementAt( size() - 1 );
        }
        return object;
    }

    public void push( Object object )
        { addElement( object ); }

    public int search( Object object )
    {
        int pos = lastIndexOf( object );
        // Gives the one-based position, counted from the front, of the last equal element, so for
        // [a, b, a] search(a) returns 3; returns -1 when absent.
        return ( pos > -1 ? pos + 1 : -1 );
    }
}
