/*
 * One row of a publishing session's message log: the session, the logged text (for saved assets
 * "type:id"), its sequence number, the component that logged it, its status and when it was
 * logged.
 */
package com.ralbevex.realtime.messaging;

import java.util.Date;

public class MessageTableEntry {

	private final String sessionId;
	private final String text;
	private final long seqNo;
	private final String from;
	private final String status;
	private final Date logDate;

	public MessageTableEntry(String sessionId, String text, long seqNo, String from, String status, Date logDate) {
		this.sessionId = sessionId;
		this.text = text;
		this.seqNo = seqNo;
		this.from = from;
		this.status = status;
		this.logDate = logDate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getText() {
		return text;
	}

	public long getSeqNo() {
		return seqNo;
	}

	public String getFrom() {
		return from;
	}

	public String getStatus() {
		return status;
	}

	public Date getLogDate() {
		return logDate;
	}
}
