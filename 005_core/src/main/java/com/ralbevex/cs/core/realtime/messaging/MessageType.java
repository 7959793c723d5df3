/*
 * Kinds of messages exchanged on a MessageBus between a publish job monitor and its components:
 * requests (…RQST) and their replies (…RPLY), PING/PONG, CANCEL and DIAGNOSTIC warnings.
 */
package com.ralbevex.cs.core.realtime.messaging;

public enum MessageType {
	PING, PONG, CANCEL, PROGRESSRQST, PROGRESSRPLY, ASSETSTSRQST, ASSETSTSRPLY, LOGRQST, LOGRPLY, DIAGNOSTIC
}
