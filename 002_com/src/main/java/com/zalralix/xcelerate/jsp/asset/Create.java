/*
 * Resolves the asset type named by the type attribute, then hands its implementing class name and
 * the type's stored assettype value, as arg1, to the generic object create tag. When the type
 * cannot be loaded, the superclass is never called and error -12006 is set.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;

public class Create extends com.zalralix.framework.jsp.object.Create {
	private String m_sType = null;

	public void release ()  {
		m_sType = null;
		super.release();
	} // end release


  /**
   @param ics
     ICS object
   @param bDebug
     debug flag
   @return
     the superclass result, or 6 if the asset type can not be loaded
   @throws Exception
     standard Exception
   */
	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception	{
		int iReturn = 6;
		AssetType	type = null;
		
		if ((type = AssetType.Load(ics,m_sType)) != null)  {
			super.setClassname(type.getAssetClass().getName());
			// arg1 takes the loaded type's assettype field rather than the raw tag attribute.
			super.setArg1(type.Get("assettype"));
			iReturn = super.doEndTag(ics,bDebug);
		}else  {
			ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:create pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics,-12006);
		}
		return iReturn;
	}

/*
* Class parameter routines
* -------------------------
*/
	public void setType(String sType)  {
		m_sType = sType;
	}
}
