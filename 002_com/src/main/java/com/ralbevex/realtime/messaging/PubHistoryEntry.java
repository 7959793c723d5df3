/*
 * The publishing outcome of one resource, sent from the unpacking side to the publishing side:
 * the resource, its status (e.g. SAVED) and an optional extended status. Lists of entries travel
 * as XML message payloads.
 */
package com.ralbevex.realtime.messaging;

import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.DetailType;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import oracle.ralbevex.util.XStreamUtil;

public class PubHistoryEntry<T> implements DetailObject {

	private static final XStream xstream = XStreamUtil.newRealtimeMessagingXStream();

	static {
		xstream.alias("PubHistoryEntry", PubHistoryEntry.class);
	}

	private DetailType detailType = DetailType.PUBHISTORY;
	private ResourceId resource;
	private String status;
	private String extStatus;

	public DetailType getDetailType() {
		return detailType;
	}

	public void setDetailType(DetailType type) {
		this.detailType = type;
	}

	public ResourceId getResource() {
		return resource;
	}

	public void setResource(ResourceId resource) {
		this.resource = resource;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExtStatus() {
		return extStatus;
	}

	public void setExtStatus(String extStatus) {
		this.extStatus = extStatus;
	}

	public static String serializeList(List<PubHistoryEntry> entries) {
		return xstream.toXML(new ArrayList<PubHistoryEntry>(entries));
	}

	@SuppressWarnings("unchecked")
	public static List<PubHistoryEntry> deserializeList(String ser) {
		return (List<PubHistoryEntry>) xstream.fromXML(ser);
	}
}
