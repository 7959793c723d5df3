/*
 * One asset statistics event. It may carry the ICS it was raised on, which listeners that store
 * it use.
 */
package com.zalralix.basic.event;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.query.AssetStatisticsAction;

import java.util.Date;
import java.util.Map;

/**
 * Most fields are fixed at construction. Only the properties map and the ICS can change
 * afterwards.
 */
public class AssetStatisticsItemImpl implements AssetStatisticsItem
{
    private final AssetId asset;
    private final String editor;
    private final Date editedDate;
    private final String comments;
    private final String assignee;
    private final AssetStatisticsAction action;
    private final String site;
    /**
     * Null until setProperties is called. The map is kept as given, not copied.
     */
    private Map<String, String> properties;
    /**
     * Transient, so it is not serialized. A deserialized item returns null from getICS, and
     * AssetStatisticsEventListner then refuses to store it with an EventException.
     */
    private transient ICS ics;

    public AssetStatisticsItemImpl(AssetId asset, String editor, Date editedDate, String comments, String assignee,
            AssetStatisticsAction action, String site)
    {
        this.asset = asset;
        this.editor = editor;
        this.editedDate = editedDate;
        this.comments = comments;
        this.assignee = assignee;
        this.action = action;
        this.site = site;
    }

    /** An event without assignee. */
    public AssetStatisticsItemImpl(AssetId asset, String comments, String editor, Date editedDate,
            AssetStatisticsAction action, String site)
    {
        this(asset, editor, editedDate, comments, null, action, site);
    }

    public AssetId getAsset()
    {
        return asset;
    }

    public AssetStatisticsAction getAction()
    {
        return action;
    }

    public String getEditor()
    {
        return editor;
    }

    public Date getEditedDate()
    {
        return editedDate;
    }

    public String getAssignee()
    {
        return assignee;
    }

    public String getComments()
    {
        return comments;
    }

    public String getSite()
    {
        return site;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public void setProperties(Map<String, String> properties)
    {
        this.properties = properties;
    }

    public ICS getICS()
    {
        return ics;
    }

    public void setICS(ICS ics)
    {
        this.ics = ics;
    }

    /**
     * AssetStatisticsEventListner uses this text in its error message when no ICS is set.
     */
    public String toString()
    {
        return action + " " + asset + " by " + editor + " at " + editedDate + " on " + site;
    }
}
