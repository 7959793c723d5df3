/*
 * Selects the messages a receiver takes from a MessageBus: those of one channel (job) addressed
 * to any of the recipients.
 */
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface Filter {
	String getChannelId();

	void setChannelId(String channelId);

	List<String> getRecipients();

	void addRecipient(String recipient);
}
