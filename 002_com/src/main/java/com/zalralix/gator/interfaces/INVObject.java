/*
 * A set of name/value pairs that can be written to a string and rebuilt from it.
 */
package com.zalralix.gator.interfaces;

public interface INVObject extends IStringRepresentation
{
    String getValue(String name);

    void setValue(String name, String value);
}
