/*
 * A message on a MessageBus: its type, sender and recipient, the channel (job) it belongs to, a
 * sequence number, a time to live, a text payload and the routing slip of the bus that carried it.
 */
package com.ralbevex.cs.core.realtime.messaging;

public interface Message {
	String getMessageId();

	void setMessageId(String id);

	MessageType getType();

	void setType(MessageType type);

	String getSender();

	void setSender(String sender);

	String getRecipient();

	void setRecipient(String recipient);

	String getChannelId();

	void setChannelId(String channelId);

	long getSeqNo();

	void setSeqNo(long seqNo);

	long getTTLMillis();

	void setTTLMillis(long ttl);

	String getPayload();

	void setPayload(String payload);

	String getRoutingSlip();

	void setRoutingSlip(String slip);
}
