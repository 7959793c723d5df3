/*
 * Checked failure reported by a commerce engine, with the engine's error code.
 */
package com.zalralix.commerceengine;

public class CommerceEngineException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int code;

    public CommerceEngineException(String message, int code)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
