/*
 * Reads an asset object stored on the page under one name, resolves its asset type, and stores
 * that AssetType object under a second name. A missing object and an unresolvable type both set
 * error -10005, with different log messages.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;

public class GetAssetType extends Base 
{
	private String m_sName = null;
	private String m_sOutName = null;

	/** 
	 *  public void release() 
	 */ 
	public void release() 
	{
		m_sName = null;
		m_sOutName = null;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// The object must already have been placed on the page under this name by an earlier step.
		IAsset asset = (IAsset) ics.GetObj(m_sName);
		if (asset != null)
		{
			AssetType type = asset.getAssetType(ics);
			if (type == null)
			{
				ics.LogMsg("error: unable to get asset type for \"" + m_sName + "\" asset, in asset:getassettype pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10005);
			}
			else
			{
				// Only this branch writes the output name. On either error path the output name is
				// left unchanged.
				ics.SetObj(m_sOutName, type);
			}
		}
		else
		{
			String sMessage = "Error: asset:getassettype no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
		}

		return(super.doEndTag(ics, bDebug));
	}

	public void setName(String sName) 
	{
		m_sName = sName;
	}

	public void setOutname(String sOutName) 
	{
		m_sOutName = sOutName;
	}
}
