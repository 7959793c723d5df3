/*
 * The message bus of a publishing session that spans the publishing server and its destinations.
 * Messages go to and come from the local bus (FW_PubMessageBus of this server) and, through the
 * transporter's remote calls, the local bus of every destination. Messages received from a
 * destination carry its name as routing slip, so replies can be told apart by where they came
 * from. On the destination, the remote call element hands the three bus methods to execute(ICS).
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.realtime.AbstractTransporter;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PubMessageBus implements MessageBus {

	/** Remote methods of the destination's bus, and their parameters. */
	public static final String SEND = "PubMessageBus.send";
	public static final String RECEIVE = "PubMessageBus.receive";
	public static final String RESET = "PubMessageBus.reset";
	public static final String MESSAGES = "MESSAGES";
	public static final String FILTER = "FILTER";
	public static final String JOBID = "JOBID";

	private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.messaging");

	private static final XStream xstream = XStreamUtil.newRealtimeMessagingXStream();

	private final LocalBus localBus = new LocalBus();

	private final IPubSession pubsession;

	private final AbstractTransporter transporter;

	public PubMessageBus(Context context, IPubSession pubsession, AbstractTransporter transporter) {
		this.pubsession = pubsession;
		this.transporter = transporter;
		localBus.setContext(context);
	}

	public void setContext(Context c) {
		localBus.setContext(c);
	}

	public Context getContext() {
		return localBus.getContext();
	}

	public IPubSession getPubsession() {
		return pubsession;
	}

	/**
	 * Local messages first, then those of each destination in reply order. A destination that
	 * cannot be reached adds nothing and is logged.
	 */
	public List<Message> receive(Filter filter) {
		List<Message> ret = new ArrayList<Message>(localBus.receive(filter));
		Map<String, String> params = new HashMap<String, String>();
		params.put(FILTER, FilterImpl.serialize(filter));
		for (TransporterReply reply : transporter.remoteExecute(RECEIVE, params)) {
			if (reply.getErrno() != 0) {
				log.error("Cannot receive messages from " + reply.getTarget() + ": " + reply);
				continue;
			}
			for (Message msg : _fromXML(reply.getResponse())) {
				msg.setRoutingSlip(reply.getTarget());
				ret.add(msg);
			}
		}
		return ret;
	}

	/**
	 * True when the local bus and every destination took the messages.
	 */
	public boolean send(List<Message> msgs) {
		boolean ok = localBus.send(msgs);
		Map<String, String> params = new HashMap<String, String>();
		params.put(MESSAGES, xstream.toXML(new ArrayList<Message>(msgs)));
		for (TransporterReply reply : transporter.remoteExecute(SEND, params)) {
			if (reply.getErrno() != 0) {
				log.error("Cannot send messages to " + reply.getTarget() + ": " + reply);
				ok = false;
			}
		}
		return ok;
	}

	public void reset(String jobId) {
		localBus.reset(jobId);
		transporter.remoteExecute(RESET, Collections.singletonMap(JOBID, jobId));
	}

	/**
	 * The local routing and the destinations, comma separated.
	 */
	public String getRoutingCapabilities() {
		StringBuilder sb = new StringBuilder(localBus.getRoutingCapabilities());
		for (String target : transporter.listTransports()) {
			sb.append(',').append(target);
		}
		return sb.toString();
	}

	public boolean canRoute(Message msg) {
		return localBus.canRoute(msg) || transporter.listTransports().contains(msg.getRoutingSlip());
	}

	/**
	 * Destination side: runs the bus method named by the remoteMethod variable on this server's
	 * local bus and returns the page body to send back (the received messages for RECEIVE).
	 */
	public static String execute(ICS ics) {
		LocalBus bus = new LocalBus();
		bus.setContext(Util.getContext(ics));
		String method = ics.GetVar("remoteMethod");
		if (RECEIVE.equals(method)) {
			return xstream.toXML(new ArrayList<Message>(bus.receive(FilterImpl.deserialize(ics.GetVar(FILTER)))));
		} else if (SEND.equals(method)) {
			return String.valueOf(bus.send(_fromXML(ics.GetVar(MESSAGES))));
		} else if (RESET.equals(method)) {
			bus.reset(ics.GetVar(JOBID));
			return null;
		}
		throw new IllegalArgumentException("Unknown message bus method " + method);
	}

	@SuppressWarnings("unchecked")
	private static List<Message> _fromXML(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return new ArrayList<Message>();
		}
		return (List<Message>) xstream.fromXML(xml.trim());
	}
}
