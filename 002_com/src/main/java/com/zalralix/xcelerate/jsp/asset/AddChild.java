/*
 * A JSP tag handler that, at end of tag, finds a named asset in the ICS object pool and attaches a
 * second asset, loaded by type and id, to it as a child with an optional code and rank. The
 * setters store the tag attributes and release clears them so the handler can be reused. Every
 * failure logs a message with the page name, sets an error code and still returns the base end-tag
 * result.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class AddChild extends Base {
	private String m_sName = null;
	private String m_sType = null;
	private String m_sRank = null;
	private String m_sChildId = null;
	private String m_sCode = null;


	public void release ()  {
		m_sName = null;
		m_sType = null;
		m_sRank = null;
		m_sChildId = null;
		m_sCode = null;
		super.release();
	} // end release

	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{
		IAsset asset = (IAsset)ics.GetObj(m_sName);
		if (asset != null) {
			String		sChildObjectId = null;
			Long		lChildObjectId = null;

			try  {
				// A non-numeric childid is swallowed here and leaves the id null, and that null is
				// passed to Load as it is.
				lChildObjectId = Long.valueOf(m_sChildId);
			}catch(NumberFormatException ex)  {
			}

			IAsset iChild = (IAsset)com.zalralix.xcelerate.asset.Asset.Load(ics, lChildObjectId, null, false, m_sType);
			if (iChild == null) {
				ics.LogMsg("error: failure in asset:addchild loading asset " + m_sType + " id, " + lChildObjectId + " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10005);
                return super.doEndTag(ics,bDebug);
			}

			//enforce CanBeAssetChild()
			if (!iChild.CanBeAssetChild(ics))  {
				ics.LogMsg("error: failure in asset:addchild, an asset of " + m_sType + "type can not be a child of another asset pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -12014);
                return super.doEndTag(ics,bDebug);
			}

			//an asset can not be its own child
			if (iChild.GetObjectId().equals(asset.GetObjectId()) &&
				iChild.GetObjectType().equals(asset.GetObjectType()))
			{
				// This is reached only when both the object id and the object type match, so two
				// assets of different types that share an id may still be linked.
				ics.LogMsg("error: failure in asset:addchild," + m_sType + " with id," + lChildObjectId + "can not be a child of itself pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -12017);
                return super.doEndTag(ics,bDebug);
			}
			String		sCode = null;

			sCode = m_sCode;

			// A missing code is stored as "-".
			if (sCode == null)
				sCode = "-";


			Integer		iRank = null;

			// The rank stays null when it is absent or not a whole number. For example, rank "abc"
			// passes null to addChild.
			if (m_sRank != null)  {
				try {
					iRank = new Integer(m_sRank);
				}catch(NumberFormatException ex)  {
				}
			}

			asset.addChild(ics,iChild,sCode,iRank);
		}else  {
			// The name does not resolve to any object in the pool, so no child is added.
			String		sMessage = "Error: asset:addchild no object named " + m_sName + " pagename:" + ics.GetVar("pagename");

			ics.LogMsg(sMessage);
			ErrorCode.Set(ics,-10005,sMessage);
		}

        return super.doEndTag(ics,bDebug);
	}

	public void setName(String sName)  {
		m_sName = sName;
	}

	public void setType(String sType)  {
		m_sType = sType;
	}


	public void setChildid(String sChildId)  {
		m_sChildId = sChildId;
	}


	public void setRank(String sRank)  {
		m_sRank = sRank;
	}


	public void setCode(String sCode)  {
		m_sCode = sCode;
	}
}
