/*
 * The checked exception of the engage (segment and recommendation) classes, with a message and
 * the cause.
 */
package com.ralbevex.engage;

/**
 * Failure in the engage classes.
 */
public class EngageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EngageException(String message)
	{
		super(message);
	}

	public EngageException(Throwable cause)
	{
		super(cause);
	}

	public EngageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
