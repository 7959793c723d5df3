/*
 * Defines the data a publishing event carries from publishing code to its listeners: the session
 * id, the task and its status, a message, the assets, the user, the target server's name and id,
 * the route slip and free-form properties. Every value has a setter, so an event can be changed
 * after it is created.
 */
package com.ralbevex.realtime.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;
import com.ralbevex.realtime.util.RealTimeConstants;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Event for publishing operations
 *
 *
 */
@Exported
public interface PublishingEvent extends Event {
    /**
     * Sets the identifier of the publishing session the event belongs to; the listener in this
     * package never reads it and acts on the task and status alone.
     */
    void setPubSessionId(String sessionId);

    /**
     * Returns the session identifier last set, whether by a constructor of the implementation or
     * by setPubSessionId.
     */
    String getPubSessionId();

    /**
     * Sets information about the task.
     */
    void setTaskName(RealTimeConstants.PublishingTasks taskName);

    /**
     * returns the task information
     */
    RealTimeConstants.PublishingTasks getTaskName();

    /**
     * Gets current status of the action.
     */
    PublishingStatusEnum getStatus();

    /**
     * sets the current status
     *
     * @param status
     */
    void setStatus(PublishingStatusEnum status);

    /**
     * sets the message of the event
     *
     * @param message
     */
    void setMessage(String message);

    /**
     * Gets the message of the event
     */
    String getMessage();

    /**
     * Get the list of assets that need to be published
     */
    List<AssetId> getAssetIds();

    /**
     * sets list of assets to be published
     *
     * @param assetIds
     */
    void setAssetIds(List<AssetId> assetIds);

    /**
     * get the name of the user who has initiated the publishing
     */
    String getUsername();

    /**
     * set the name of the user who has initiated the publishing
     *
     * @param username
     */
    void setUsername(String username);

    /**
     * get the name of the destination that has been hit for publishing
     */
    String getTargetname();

    /**
     * set the name of the destination server to which the publish operation is
     * targeted
     *
     * @param targetname
     */
    void setTargetname(String targetname);

    /**
     * get the destination Id that has been targeted for publish
     */
    String getTargetId();

    /**
     * set the Id of the destination server to which the publish operation is
     * targeted
     *
     * @param targetId
     */
    void setTargetId(String targetId);

    /**
     * get route slip information
     */
    String getRouteSlip();

    /**
     * set the route slip information for the targeted destination
     *
     * @param routeSlip
     */
    void setRouteSlip(String routeSlip);

    /**
     * capture the property information
     */
    @Override
    Map<String, Object> getProperties();

    /**
     * set the property information
     *
     * @param properties
     */
    void setProperties(Map<String, Object> properties);
}
