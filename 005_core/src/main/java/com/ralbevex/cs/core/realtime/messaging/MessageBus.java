/*
 * Carries Messages between the parts of a publish job.
 */
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

import com.ralbevex.cs.core.realtime.Context;

public interface MessageBus {
	void setContext(Context c);

	Context getContext();

	/** @return the waiting messages that the filter selects */
	List<Message> receive(Filter filter);

	/** @return true when the messages were queued */
	boolean send(List<Message> msgs);

	/** Drops every message of the job. */
	void reset(String jobId);

	/** @return the routing slip this bus stamps on what it delivers */
	String getRoutingCapabilities();

	boolean canRoute(Message msg);
}
