/*
 * Unchecked failure reported by a commerce engine, with the engine's error code (9999 for a call
 * the engine does not implement).
 */
package com.zalralix.commerceengine;

public class CommerceRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int code;

    public CommerceRuntimeException(String message, int code)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
