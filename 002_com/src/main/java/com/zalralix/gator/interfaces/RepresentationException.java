/*
 * Thrown when an object cannot be rebuilt from its string representation.
 */
package com.zalralix.gator.interfaces;

public class RepresentationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RepresentationException(String message)
    {
        super(message);
    }
}
