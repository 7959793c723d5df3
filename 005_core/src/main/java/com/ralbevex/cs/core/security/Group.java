/*
 * A named group with a description, as listed and stored by GroupManager.
 */
package com.ralbevex.cs.core.security;

public interface Group {

    public String getName();

    public String getDescription();
}
