/*
 * Detaches children from a site plan node that is stored as a named ICS object. A nodeid of "*"
 * removes every child; any other value removes the child with that numeric id. When no node object
 * has the given name, the tag logs a message and sets an error code.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

/**
 The attributes for this tag include:
 name		= The name of the start node from which to begin.
 nodeid	= The ID of a child node to unplace.
*/

public class Unplace extends Base
{
	private String m_sName = null;
	private String m_sNodeId = null;

	public void release()
	{
		m_sName = null;
		m_sNodeId = null;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		SitePlanNode oNode = null;

		if ((oNode = (SitePlanNode)ics.GetObj(m_sName)) != null)
		{
			// The comparison is exact, so only a single asterisk selects all children.
			if (m_sNodeId.equals("*"))
			{
				oNode.UnplaceAllChildren(ics);
			}
			else
			{
				Long lNodeId = null;
				
				//check for and set NodeId 
				try
				{
					// A nodeid that is not a number leaves the id null, and UnplaceChild still
					// receives it.
					lNodeId = Long.valueOf(m_sNodeId);
				}
				catch (NumberFormatException e)
				{
				}
				oNode.UnplaceChild(ics, lNodeId);
			}
		}
		else
		{
			String sMessage ="Error: siteplan:unplace() no object named " + m_sName + " pagename:" +
				ics.GetVar("pagename"); 
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
		}

		return super.doEndTag(ics, bDebug);
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public void setNodeid(String sNodeId)
	{
		m_sNodeId = sNodeId;
	}
}
