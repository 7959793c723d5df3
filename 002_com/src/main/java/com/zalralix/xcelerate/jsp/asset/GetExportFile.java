/*
 * Builds the export file path of a page asset and stores it in a page variable. The asset is read
 * from a stored object, with an optional parent asset object and an optional target id. The
 * required attributes and the named objects are checked in turn, and the first failure logs, sets
 * an error and returns early.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

public class GetExportFile extends Base
{
	private String m_sName = null;
	private String m_sOutName = null;
	private String m_sParent = null;
	private String m_sTargetId = null;

	/**
	 *  public void release()
	 */
	public void release()
	{
		m_sName = null;
		m_sOutName = null;
		m_sParent = null;
		m_sTargetId = null;

		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// outname is checked before name, so if both are missing only the outname error is
		// reported.
		if (m_sOutName == null)
		{
			String sMessage = "Error in Asset:GetExportFile: missing argument 'outname' pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return(super.doEndTag(ics, bDebug));
		}
		if (m_sName == null)
		{
			String sMessage = "Error in Asset:GetExportFile: missing argument 'name' pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return(super.doEndTag(ics, bDebug));
		}

		IAsset ps = (IAsset) ics.GetObj(m_sName);

		if (ps == null)
		{
			String sMessage = "Error in Asset:GetExportFile: invalid asset object '" + m_sName + "' pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
			return(super.doEndTag(ics, bDebug));
		}

		IAsset parent = null;
		
		// Parent is optional. When it is named, the object must exist, otherwise the tag fails
		// just as it does for a missing asset.
		if (m_sParent != null)
		{
			parent = (IAsset) ics.GetObj(m_sParent);
			if (parent == null)
			{
				String sMessage = "Error in Asset:GetExportFile: invalid asset object '" + m_sParent + "' pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10005, sMessage);
				return(super.doEndTag(ics, bDebug));
			}
		}
		
		Long targetid = TextTo.aLong(m_sTargetId);
		
		// The parent is passed to GetExportPath, but GetFileName always receives null for it.
		String exportPath = ps.GetExportPath(ics, parent, targetid);
        String exportFile;
        
		if (exportPath == null)
		{
			// With no export path the result is rooted at "/". Example: file "x.html" gives
			// "/x.html". A path "a/b" would give "a/b/x.html".
			exportFile = "/" + ps.GetFileName(ics, null, targetid);
		}
		else
		{
			exportFile = exportPath + "/" + ps.GetFileName(ics, null, targetid);
		}

		ics.SetVar(m_sOutName, exportFile);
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

	public void setParent(String parent) 
	{
		m_sParent = parent;
	}

	public void setTarget(String target) 
	{
		m_sTargetId = target;
	}
}
