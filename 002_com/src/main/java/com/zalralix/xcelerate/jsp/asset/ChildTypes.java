/*
 * A JSP tag handler that asks the static Asset.ChildTypes for an asset's child types, passing the
 * list name from the tag. The asset is given either by a name in the object pool or by objectid
 * plus type. The name path overwrites the id and type fields with the pooled asset's values before
 * the shared call.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class ChildTypes extends Base {
	private String m_sName = null;
	private String m_sList = null;
	private String m_sType = null;
	private String m_sAssetid = null;


	public void release ()  {
		m_sName = null;
		m_sList = null;
		m_sType = null;
		m_sAssetid = null;
		super.release();
	} // end release

	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{
        
        // A name alone is enough; without one, both objectid and type must be present.
        if ((m_sName == null) && ((m_sAssetid == null) || (m_sType == null)))  {
			ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics,bDebug);
		}else if (m_sName != null)  {
			IAsset		asset = (IAsset)ics.GetObj(m_sName);

			if (asset != null)  {
				// This overwrites the tag's objectid and type fields, so values set by the setters
				// are ignored whenever a name resolves.
				m_sAssetid = asset.GetObjectId().toString();
				m_sType = asset.GetObjectType();
			}else  {
				ics.LogMsg("error: no such instance named \"" + m_sName + "\" in tag CHILDTYPES pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return super.doEndTag(ics,bDebug);
			}
		}

		com.zalralix.xcelerate.asset.Asset.ChildTypes(ics,m_sType,m_sAssetid,m_sList);

        return super.doEndTag(ics,bDebug);
	}

	public void setName(String sName)  {
		m_sName = sName;
	}


	public void setList(String sList)  {
		m_sList = sList;
	}


	public void setType(String sType)  {
		m_sType = sType;
	}


	public void setObjectid(String sObjectid)  {
		m_sAssetid = sObjectid;
	}
}
