/*
 * Asset-type wrapper over the generic object install tag. It loads the named type, then passes
 * that type's asset class name and its assettype value to the parent tag, which does the install.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;

public class Install extends com.zalralix.framework.jsp.object.Install
{
	private String m_sType = null;

	/**
	 *  public void release()
	 */
	public void release()
	{
		m_sType = null;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		AssetType type = null;

		if ((type = AssetType.Load(ics, m_sType)) != null)
		{
			super.setClassname(type.getAssetClass().getName());
			super.setArg1(type.Get("assettype"));
			super.doEndTag(ics, bDebug);
		}
		else
		{
			// An unknown type is logged and flagged, but control still reaches the parent's end
			// handling in the return statement below.
			ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:install pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -12006);
		}

		return(super.doEndTag(ics, bDebug));
	}

	public void setType(String sType) 
	{
		m_sType = sType;
	}
}
