/*
 * Holds a publishing event's values in plain mutable fields, with getters and setters that store
 * and return them unchanged. The short constructor fills only the session id, status, message and
 * task, and leaves the assets, user, target name, target id, route slip and properties null until
 * a setter is called; the long one sets all ten. No values are copied and nothing is synchronized.
 */
package com.ralbevex.realtime.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.realtime.util.RealTimeConstants;

import java.util.List;
import java.util.Map;

/**
 * Concrete class to implement the publishing events.
 * 
 */
public final class PublishingEventImpl implements PublishingEvent {
	/**
	 *  Status object of the publishing operation.
	 */
	private PublishingStatusEnum status;
	/**
	 *  Task name of the publishing operation.
	 */
	private RealTimeConstants.PublishingTasks taskname;
	/**
	 *  Asset list of the publishing operation.
	 */
	private List<AssetId> assetIds;
	/**
	 *  Message of the event.
	 */
	private String message;
	/**
	 *  Identifier of the publishing session.
	 */
	private String pubSessionId;
	/**
	 *  Identifier of the publishing target.
	 */
	private String targetid;
	/**
	 *  Route slip of the publishing operation.
	 */
	private String routeSlip;
	/**
	 * User name for publishing.
	 */
	private String username;
	/**
	 * Name of the publishing target.
	 */
	private String targetname;
	/**
	 * Properties of the event.
	 */
	private Map<String, Object> properties;

	/**
	 * Constructor definition for Publishing Event Implementation class.
	 * 
	 * @param pubSessionId
	 * 		Identifier of the publishing session.
	 * @param status
	 * 		Status object of the publishing operation.
	 * @param message
	 * 		Message of the event.
	 * @param taskname
	 * 		Task name of the publishing operation.
	 */
	public PublishingEventImpl(final String pubSessionId, final PublishingStatusEnum status,
			final String message, final RealTimeConstants.PublishingTasks taskname) {
		// No argument is checked, so any of them may be null.
		this.message = message;
		this.status = status;
		this.pubSessionId = pubSessionId;
		this.taskname = taskname;
	}

	/**
	 * Constructor definition for Publishing Event Implementation class. 
	 * @param pubSessionId
	 * 		Identifier of the publishing session.
	 * @param status
	 * 		Status object of the publishing operation.
	 * @param message
	 * 		Message of the event.
	 * @param taskname
	 * 		Task name of the publishing operation.
	 * @param assetIds
	 * 		Asset list of the publishing operation.
	 * @param username
	 * 		User name for publishing.
	 * @param targetname
	 * 		Name of the target server defined as destination.
	 * @param targetid
	 * 		Identifier of the destination.
	 * @param routeSlip
	 * 		Route slip of the publishing operation.
	 * @param properties
	 * 		Properties of the event.
	 */
	public PublishingEventImpl(final String pubSessionId, final PublishingStatusEnum status,
			final String message, final RealTimeConstants.PublishingTasks taskname, final List<AssetId> assetIds, 
			final String username, final String targetname, 
			final String targetid, final String routeSlip, final Map<String, Object> properties) {
		this.message = message;
		this.status = status;
		this.pubSessionId = pubSessionId;
		this.taskname = taskname;
		// The list and map are kept by reference, so later changes the caller makes to them show
		// up in this event and in every listener that receives it.
		this.assetIds = assetIds;
		this.username = username;
		this.targetname = targetname;
		this.targetid = targetid;
		this.routeSlip = routeSlip;
		this.properties = properties;
	}

	@Override
	public void setPubSessionId(final String pubSessionId) {
		this.pubSessionId = pubSessionId;
	}

	@Override
	public String getPubSessionId() {
		return this.pubSessionId;
	}

	/**
	 * The task is what the listener checks first: it acts only on events whose task is UNPACKER.
	 */
	@Override
	public void setTaskName(final RealTimeConstants.PublishingTasks taskname) {
		this.taskname = taskname;
	}

	@Override
	public RealTimeConstants.PublishingTasks getTaskName() {
		return this.taskname;
	}

	@Override
	public PublishingStatusEnum getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(final PublishingStatusEnum status) {
		this.status = status;
	}

	@Override
	public void setMessage(final String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public List<AssetId> getAssetIds() {
		// Returns the stored list itself, so a caller that adds or removes assets changes this
		// event; it is null after the short constructor unless it has been set.
		return assetIds;
	}

	@Override
	public void setAssetIds(final List<AssetId> assetIds) {
		// Replaces the reference and leaves the earlier list untouched.
		this.assetIds = assetIds;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(final String username) {
		this.username = username;
	}

	@Override
	public String getTargetname() {
		return targetname;
	}

	@Override
	public void setTargetname(final String targetname) {
		this.targetname = targetname;
	}

	/**
	 * The target id and target name are held independently; nothing here checks that they name the
	 * same destination.
	 */
	@Override
	public String getTargetId() {
		return targetid;
	}

	@Override
	public void setTargetId(final String targetid) {
		this.targetid = targetid;
	}

	@Override
	public String getRouteSlip() {
		return routeSlip;
	}

	@Override
	public void setRouteSlip(final String routeSlip) {
		this.routeSlip = routeSlip;
	}

	@Override
	public Map<String, Object> getProperties() {
		// Returns the live map, which may be null; properties added through it are seen by every
		// holder of this event.
		return properties;
	}

	@Override
	public void setProperties(final Map<String, Object> properties) {
		// The map is kept as given, with the same reference semantics as setAssetIds.
		this.properties = properties;
	}
}
