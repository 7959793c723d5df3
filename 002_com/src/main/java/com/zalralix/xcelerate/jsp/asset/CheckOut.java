/*
 * Resolves the asset type named by the type attribute to its implementing class, then delegates to
 * the generic object checkout tag with that class name. setType simply forwards to objecttype.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

//CHECK OUT

public class CheckOut extends com.zalralix.framework.jsp.object.CheckOut {
	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{
		AssetType		assettype = null;

		if ((assettype = AssetType.Load(ics, getObjecttype())) != null)  {
			setClassname(assettype.getAssetClass().getName());
		}else  {
			// Only a log entry is written here; no error code is set, and the superclass still
			// runs without a class name set in this call.
			ics.LogMsg("error: unable to load asset type information for " + getObjecttype() + ", in asset:checkout tag  pagename:" + ics.GetVar("pagename"));
		}

        return super.doEndTag(ics,bDebug);
	}

	public void setType(String sType)  {
		setObjecttype(sType);
	}
}
