/*
 * Tag that deletes voided assets, optionally limited to a list registered under a given name. If a
 * name is given but no such list exists, it logs, sets an error and returns without deleting
 * anything.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

public class DeleteVoids extends Base
{
	private String m_sList = null;
	/**
	 * Starts as true and release sets it back to true, so each reuse of the tag excludes
	 * revision-tracked assets unless the attribute sets it to false.
	 */
	private boolean m_bExcludeRevTracked = true;

	/**
	 *  public void release()
	 */
	public void release()
	{
		m_sList = null;
		m_bExcludeRevTracked = true;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IList list = null;

		// With no list attribute, list stays null and is passed as null to DeleteVoided.
		if (m_sList != null)
		{
			list = ics.GetList(m_sList);
			if (list == null)
			{
				String sMessage = "Error: asset:deletevoids list named " + m_sList + " does not exist " + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return(super.doEndTag(ics, bDebug));
			}
		}

		com.zalralix.xcelerate.asset.Asset.DeleteVoided(ics, list, m_bExcludeRevTracked);
		return(super.doEndTag(ics, bDebug));
	}

	public void setList(String sList) 
	{
		m_sList = sList;
	}

	public void setExcluderevtracked(boolean exclude) 
	{
		m_bExcludeRevTracked = exclude;
	}
}
