/*
 * Asset-type wrapper over the generic object deinstall tag. It loads the type named by the type
 * attribute, then passes that type's asset class name and its assettype value to the parent tag,
 * which does the deinstall.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;

public class Deinstall extends com.zalralix.framework.jsp.object.Deinstall 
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
		// Tag.EVAL_PAGE
		int nResult = 6;

		// Only a loaded type reaches the parent tag. Otherwise nResult keeps its default of 6, and
		// the failure is shown only through the log and the error code.
		if ((type = AssetType.Load(ics, m_sType)) != null)
		{
			super.setClassname(type.getAssetClass().getName());
			super.setArg1(type.Get("assettype"));
			nResult = super.doEndTag(ics, bDebug);
		}
		else
		{
			ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:deinstall pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -12006);
		}

		return(nResult);
	}

	public void setType(String sType) 
	{
		m_sType = sType;
	}
}
