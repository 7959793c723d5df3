/*
 * An object that can be written to a string and rebuilt from it.
 */
package com.zalralix.gator.interfaces;

public interface IStringRepresentation
{
    String getAsString();

    void setFromString(String s) throws RepresentationException;
}
