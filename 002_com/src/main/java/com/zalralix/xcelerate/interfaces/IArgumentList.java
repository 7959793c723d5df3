/*
 * A list of named string arguments, such as the arguments of a start menu item.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A list of named arguments.
 */
public interface IArgumentList extends Iterable<IArgument> {

    /** Sets (adds or replaces) an argument. */
    void set(String name, String value);

    /** Returns the named argument, or null. */
    IArgument get(String name);

    void delete(String name);
}
