/*
 * Finds the parent site plan node of an asset held in a named ICS object and stores it under the
 * output name. The asset's type must support site plan nodes. Missing input, an unsupported type
 * and a missing parent each set their own error code.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISitePlan;

public class SiteParent extends Base
{
    private String  m_sName     = null;
    private String  m_sOutName  = null;

    public void release()
    {
        m_sName     = null;
        m_sOutName  = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception
    {
		IAsset	asset	= (IAsset)ics.GetObj(m_sName);

		if(asset != null)
		{
			// Checked before the cast to ISitePlan below, so an asset type without site plan
			// support ends the tag with an error code instead of a cast failure.
			if (asset.getAssetType(ics).CanHaveSitePlanNode() == false)
			{
				ics.LogMsg("error: Asset Type used ("+	asset.getAssetType(ics).getStorageName()+") must use class implementing com.zalralix.xcelerate.interfaces.ISitePlan "+
                    "in tag asset:siteparent pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -12007);
				return super.doEndTag(ics, bDebug );

			}
			
			// The output is cleared first, so when no parent exists the output name holds null
			// rather than a parent from an earlier call.
			ics.SetObj(m_sOutName, null);
			ISitePlan childPage = (ISitePlan) asset;
			ISitePlan parentPage = childPage.GetParent(ics);
    
			if (parentPage!=null)
			{
				ics.SetObj(m_sOutName, parentPage);
			}
			else
			{
                // No parent: the error code is set and the output stays null.
                ErrorCode.Set(ics, -112);
			}
		}
		else
		{
            // The named object is absent, so nothing is written to the output name.
            String  sMessage = "Error: asset:siteparent no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
			ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);
		}
		return super.doEndTag(ics, bDebug );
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
