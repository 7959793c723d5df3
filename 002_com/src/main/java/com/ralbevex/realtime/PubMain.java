/*
 * Real-time publishing housekeeping for a publishing session: cleanup drops the messages the
 * session's components left on the local message bus (the session id is the bus channel).
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.realtime.messaging.MessageBusTable;
import com.ralbevex.realtime.util.Util;

public class PubMain {

	/**
	 * With ignoreErrors, a failure is logged and the cleanup ends quietly; otherwise it is thrown.
	 */
	public void cleanup(ICS ics, String sessionId, boolean ignoreErrors) throws Exception {
		try {
			new MessageBusTable(ics).truncate(sessionId);
		} catch (Exception e) {
			if (!ignoreErrors) {
				throw e;
			}
			Util.pubLogger.warn("Cleanup of publishing session " + sessionId + " failed", e);
		}
	}
}
