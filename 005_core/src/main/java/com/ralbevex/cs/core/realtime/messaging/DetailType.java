/*
 * Kinds of DetailObject a Messenger can be given.
 */
package com.ralbevex.cs.core.realtime.messaging;

public enum DetailType {
	/** a publish history entry for one resource */
	PUBHISTORY
}
