/*
 * Asks Asset.Sites for the sites of one asset and passes the list name given by the tag. The asset
 * is identified either by a named ICS object or by an object id plus type, optionally narrowed by
 * a pubid. Missing arguments and missing objects end the tag with error codes before any lookup.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Sites extends Base
{
	private String 	m_sName     = null;
	private	String	m_sList	    = null;
	private	String	m_sPubid	= null;
	private	String	m_sType		= null;
	private	String	m_sAssetid	= null;

    public void release()
    {
        m_sName     = null;
		m_sList	    = null;
		m_sPubid	= null;
		m_sType		= null;
		m_sAssetid	= null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception
    {
		// The tag needs either NAME or both OBJECTID and TYPE. For example, OBJECTID alone is
		// rejected here.
		if ((m_sName == null) && (m_sAssetid == null || m_sType == null)) 
		{
			ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
			return super.doEndTag(ics, bDebug );
		}

		// NAME takes precedence: the named asset's id and type replace any OBJECTID and TYPE
		// attributes in the fields.
		if (m_sName != null)
		{
			IAsset	asset	= (IAsset) ics.GetObj(m_sName);

			if (asset == null)
			{
				ics.LogMsg("error: no such instance named \""+m_sName+"\" in tag CHILDTYPES pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10005);
				return super.doEndTag(ics, bDebug );
			}

			m_sAssetid	= asset.GetObjectId().toString();
			m_sType		= asset.GetObjectType();
		}
        
        // The pubid is parsed with new Long, so a non-numeric value throws NumberFormatException
        // out of doEndTag. Without a pubid, null is passed.
        if( m_sPubid !=null )
        {
            com.zalralix.xcelerate.asset.Asset.Sites(ics, m_sType, m_sAssetid, m_sList, new Long(m_sPubid));
        }
        else
		{
            com.zalralix.xcelerate.asset.Asset.Sites(ics, m_sType, m_sAssetid, m_sList, null);
        }

        return super.doEndTag(ics, bDebug );
    }

    public void setName(String sName)
    {
        m_sName = sName;
    }

	public void setList(String sList)
	{
		m_sList = sList;
	}
    
    public void setPubid(String sPubid)
	{
		m_sPubid = sPubid;
	}

	public void setType(String sType)
	{
		m_sType = sType;
	}

	public void setObjectid(String sObjectid)
	{
		m_sAssetid = sObjectid;
	}
}
