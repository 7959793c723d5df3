/*
 * A list of named properties of the commerce engine API. A name may be dotted to reach a
 * property of a nested list ("store.storeID"). getType tells the kind of a property: 0 string,
 * 1 int, 2 long, 3 vector, 4 property list, 5 other object, -1 not set.
 */
package com.zalralix.commerceengine;

import java.util.Enumeration;
import java.util.Vector;

public interface IPropertyList
{
    int getType(String name);

    boolean isSet(String name);

    boolean isValidProperty(String name);

    String get(String name);

    int getInt(String name);

    long getLong(String name);

    Vector getVector(String name);

    IPropertyList getPropertyList(String name);

    Object getObject(String name);

    void set(String name, String value);

    void set(String name, int value);

    void set(String name, Object value);

    void setInt(String name, int value);

    void setLong(String name, long value);

    void setVector(String name, Vector value);

    void setPropertyList(String name, IPropertyList value);

    void delete(String name);

    void deleteAll();

    /** Number of properties set at the top level. */
    int count();

    /** Names of the properties set at the top level. */
    Enumeration names();

    /** Dotted names of every property set that is not itself a property list. */
    Enumeration leafNames();

    /** Dotted names of every property this list accepts. */
    Enumeration validLeafNames();

    /** Copies the properties of another list into this one; with replace false, set ones stay. */
    void initFromPropertyList(IPropertyList other, boolean replace);

    Object clone();
}
