/*
 * Holds the details of a queued publish session: ids, name, user, creation date, priority, site
 * and the assets to publish. It is a plain bean with no logic beyond its getters, setters and
 * toString.
 */
package com.zalralix.xcelerate.publish;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.VersionBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class QueuedPubSession
{
	private Long id;
	private String name;
	private Long sessionId;
	private String username;
	private Date createdDate;
	private int priority;
	/**
	 * Each key AssetId maps to a list of AssetIds. The setter stores the given map reference
	 * directly, so later changes to that map show through getAssets.
	 */
	private Map<AssetId, List<AssetId>> assets;
	private Map<VersionBean, List<VersionBean>> versionBeans;
	private Long siteId;

	public void setId(final Long id)
	{
		this.id = id;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setSessionId(final Long sessionId)
	{
		this.sessionId = sessionId;
	}

	public void setUsername(final String username)
	{
		this.username = username;
	}

	public void setCreatedDate(final Date createdDate)
	{
		this.createdDate = createdDate;
	}

	public void setPriority(final int priority)
	{
		this.priority = priority;
	}

	public void setSiteId(final Long siteId)
	{
		this.siteId = siteId;
	}

	public void setAssets(final Map<AssetId, List<AssetId>> assets)
	{
		this.assets = assets;
	}

	public void setVersionBeans(final Map<VersionBean, List<VersionBean>> beans)
	{
		this.versionBeans = beans;
	}

	public Long getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public Long getSessionId()
	{
		return this.sessionId;
	}

	public String getUsername()
	{
		return this.username;
	}

	public Date getCreatedDate()
	{
		return this.createdDate;
	}

	public int getPriority()
	{
		return this.priority;
	}

	public Long getSiteId()
	{
		return this.siteId;
	}

	public Map<AssetId, List<AssetId>> getAssets()
	{
		return this.assets;
	}

	public Map<VersionBean, List<VersionBean>> getVersionBeans()
	{
		return this.versionBeans;
	}

	/**
	 * Reports only id, username, siteId and sessionId; unset values print as "null".
	 */
	@Override
    public String toString()
	{
		StringBuffer bf = new StringBuffer();
		
		bf.append("queued session id: ").append(this.id);
		bf.append(" for user: ").append(this.username);
		bf.append(" in site: ").append(this.siteId);
		bf.append(" for pub session id: ").append(this.sessionId);
		
		return bf.toString();
	}
}
