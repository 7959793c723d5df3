/*
 * Values describing what the current thread is doing (e.g. the PAGE or ELEMENT being rendered),
 * for log messages to include.
 */
package com.ralbevex.cs.core.logging.context;

public interface LoggingContext {
	void setValue(String name, String value);

	/** @return the value, or null */
	String getValue(String name);

	void remove(String name);
}
