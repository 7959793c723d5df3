/*
 * Declares the ordering HashOrderedSet uses for insert positions and sorting.
 */
package com.zalralix.visitor.util;

/**
 * Interface and intention are borrowed from java.lang.Comparable.
 * If an object o1 is less than object o2 the returned value
 * should be negative. Same type comparisons are assumed and not checked.
 */
public interface IHashOrderedSetCompare {
    int compareTo( Object o1, Object o2 );
}
