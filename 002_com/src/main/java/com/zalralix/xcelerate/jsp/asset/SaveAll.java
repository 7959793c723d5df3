/*
 * Saves a batch of assets of one type in a single call. The count is read from the variable named
 * prefix + "Total", the assets from ICS objects prefix0 through prefix(count-1), and all of them
 * are passed with the type's storage name to Asset.callSaveAll.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;

public class SaveAll extends Base
{
	private String m_sType		= null;
    private String m_sPrefix 	= null;

    public void release()
    {
        m_sType     = null;
        m_sPrefix	= null;
        super.release();
    }

    protected int doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
 		AssetType 		assettype	= null;
		Class			c			= null;

		if(( assettype = AssetType.Load(ics, m_sType)) != null )
		{
			c = assettype.getAssetClass();
		}

		// collect the assets into an IAsset array so this works for any asset type;
		// the count comes from the prefix + "Total" variable

		int			assetCount	= 0;
        IAsset[]	assets		= null;

        try
        {
			// A missing or non-numeric count makes parseInt throw NumberFormatException, which
			// ends the tag with an error code. For example, with prefix "a" and aTotal set to "3",
			// the objects a0, a1 and a2 are collected.
			assetCount		= Integer.parseInt(ics.GetVar(m_sPrefix+"Total"));
		} catch (NumberFormatException e)
		{
			ErrorCode.Set(ics, -12007);
			ics.LogMsg("error: " + m_sPrefix + "Total variable containing number of assets to save is required for SaveAll pagename:"+ics.GetVar("pagename"));
			return super.doEndTag(ics, bDebug );
        }

        assets = new IAsset[assetCount];

        for(int i = 0; i < assetCount; i++)
        {
          // Objects are read by index in order, so the array order matches the numbering of the
          // ICS object names.
          assets[i] = (IAsset) ics.GetObj(m_sPrefix+i);
        }

      	com.zalralix.xcelerate.asset.Asset.callSaveAll(ics, assettype.getStorageName(), assets, false);

        return super.doEndTag(ics, bDebug );
    }


    public void setType(String sType)
    {
        m_sType = sType;
    }

 	public void setPrefix(String sPrefix)
    {
        m_sPrefix = sPrefix;
    }
}
