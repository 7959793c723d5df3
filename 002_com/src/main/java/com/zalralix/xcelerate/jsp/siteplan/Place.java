/*
 * Attaches a child to a site plan node that is held as a named ICS object. doEndTag finds the node
 * by name and parses the optional rank. It then either loads an asset by type and id and places
 * it, or places an existing node by id; childid takes precedence when both are given. Each failure
 * it detects logs a message naming the calling page, sets an error code and ends the tag without
 * placing anything.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.SitePlanNode;

/**
 The attributes for this tag include:
 name     = The name of the start node from which to begin.
 nodeid   = The ID of a child node to place.
 type     = The asset type of a child asset to place.
 childid  = The ID of a child asset to place.
 rank     = The rank (sort order) in which the child is placed.
 */

public class Place extends Base
{

	private String m_sName = null;
	private String m_sRank= null;
	private String m_sChildId = null;
	private String m_sType = null;
	private String m_sNodeId = null;

	public void release()
	{

		m_sName = null;
		m_sRank = null;
		m_sChildId = null;
		m_sType = null;
		m_sNodeId = null;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		SitePlanNode oNode = null;
		// The name must refer to a SitePlanNode stored in ICS; when no object has that name, the
		// final else branch reports the error.
		if ((oNode = (SitePlanNode)ics.GetObj(m_sName)) != null)
		{
			// Rank stays null when it is not given, and PlaceChild receives that null. A value
			// such as "abc" stops the tag with an error before anything is placed.
			Integer iRank = null;
			if (m_sRank  != null)
			{
				try
				{
					iRank = Integer.valueOf(m_sRank);
				}
				catch (NumberFormatException e)
				{
					ics.LogMsg("Error in siteplan:place : Invalid Rank,"+ m_sRank + ". pagename:" +
								ics.GetVar("pagename") );
					ErrorCode.Set(ics, -10010);
					return super.doEndTag(ics, bDebug);
				}
			} 

			if (m_sChildId != null)
			{
				Long lChildObjectId = null;	
				IAsset iChild = null;

				//check for and set childID
				try
				{
					// A childid that is not a number leaves the id null and sets no error here.
					lChildObjectId = Long.valueOf(m_sChildId);
				}
				catch (NumberFormatException e)
				{
				}

				//checking for existence of a valid Type
				if (m_sType == null)
				{
					ics.LogMsg("error: type argument required for siteplan:place tag  pagename:" +
						ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10004);
					return super.doEndTag(ics, bDebug);
				}

				//Load in asset that we are placing
				iChild = (IAsset)Asset.Load(ics, lChildObjectId, null, false, m_sType);
				if (iChild == null)
				{
					ics.LogMsg("error: failure in siteplan:place loading asset " + m_sType + " id, " + lChildObjectId +
					" pagename:" + ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10005);
					return super.doEndTag(ics, bDebug);
				}
				oNode.PlaceChild(ics, iChild, iRank);
			}
			else if ( m_sNodeId != null)
			{
				Long lNodeId = null;

				//check for and set NodeId 
				try
				{
					// A nodeid that is not a number leaves the id null, and PlaceChild still
					// receives it.
					lNodeId = Long.valueOf(m_sNodeId);
				}
				catch (NumberFormatException e)
				{
				}
				oNode.PlaceChild(ics,lNodeId, iRank);
			}
			else
			{
				ics.LogMsg("error: nodeid or childid argument required for tag sitplan:place pagename:" + 
					ics.GetVar("pagename")); 
				ErrorCode.Set(ics, -10004);
				return super.doEndTag(ics, bDebug);
			}
		}
		else
		{
			String sMessage ="Error: siteplan:place no object named " + m_sName;
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
		}
		return super.doEndTag(ics, bDebug);
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public void setRank(String sRank)
	{
		m_sRank = sRank;
	}

	public void setChildid(String sChildId)
	{
		m_sChildId = sChildId;
	}

	public void setType(String sType)
	{
		m_sType = sType;
	}

	public void setNodeid(String sNodeId)
	{
		m_sNodeId = sNodeId;
	}

}
