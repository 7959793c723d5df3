/*
 * A piece of job detail handed to a Messenger; its DetailType tells what it holds.
 */
package com.ralbevex.cs.core.realtime.messaging;

public interface DetailObject {
	DetailType getDetailType();

	void setDetailType(DetailType type);
}
