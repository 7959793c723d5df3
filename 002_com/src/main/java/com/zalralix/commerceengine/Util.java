/*
 * Helpers for the commerce engine API.
 */
package com.zalralix.commerceengine;

import java.util.Enumeration;
import java.util.Vector;

public final class Util
{
    private Util()
    {
    }

    /** Appends every element of the enumeration to the vector. */
    public static void addToVector(Enumeration e, Vector v)
    {
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
    }
}
