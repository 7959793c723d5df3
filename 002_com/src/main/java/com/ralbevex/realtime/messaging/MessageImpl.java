/*
 * A message exchanged between the participants of a publishing job over the message bus: its id,
 * type, sender and recipient, the job's channel, a sequence number, a time to live, a text payload
 * and the routing slip of the bus that delivered it.
 */
package com.ralbevex.realtime.messaging;

import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;

public class MessageImpl implements Message {

	private String messageId;
	private MessageType type;
	private String sender;
	private String recipient;
	private String channelId;
	private long seqNo;
	private long ttlMillis;
	private String payload;
	private String routingSlip;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String id) {
		this.messageId = id;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(long seqNo) {
		this.seqNo = seqNo;
	}

	public long getTTLMillis() {
		return ttlMillis;
	}

	public void setTTLMillis(long ttl) {
		this.ttlMillis = ttl;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getRoutingSlip() {
		return routingSlip;
	}

	public void setRoutingSlip(String slip) {
		this.routingSlip = slip;
	}

	@Override
	public String toString() {
		return type + " #" + seqNo + " " + sender + "->" + recipient + " on " + channelId;
	}
}
