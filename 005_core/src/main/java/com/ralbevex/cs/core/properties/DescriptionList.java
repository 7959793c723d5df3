/*
 * A named group of descriptions, offered through a raw iterator.
 */
package com.ralbevex.cs.core.properties;

import java.util.Iterator;

import oracle.javatools.annotations.Exported;

@Exported
public interface DescriptionList
{
    public Iterator iterator();

    public String name();
}
