/*
 * Levels of log messages, from the most verbose to the most severe; a log shows the messages at
 * or above its configured level.
 */
package com.ralbevex.cs.core.logging;

public enum Severity {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
