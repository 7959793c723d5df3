/*
 * Base of the real-time publishing workers (gatherer, transporter, unpacker, cache updater): the
 * Context of the job, the Messenger that reports the worker's progress and the publishing session
 * it works for. A worker is a monitored job under its messenger's id.
 */
package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.zalralix.xcelerate.interfaces.IPubSession;

import java.util.Collections;
import java.util.List;

public abstract class RTWorkerBase implements MonitoredJob {

	private Context context;

	private Messenger messenger;

	private IPubSession pubsession;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	public IPubSession getPubsession() {
		return pubsession;
	}

	public void setPubsession(IPubSession pubsession) {
		this.pubsession = pubsession;
	}

	/**
	 * The names under which the job's progress is reported: its messenger's id.
	 */
	public List<String> getJobNames() {
		return messenger == null ? Collections.<String> emptyList() : Collections.singletonList(messenger.getId());
	}
}
