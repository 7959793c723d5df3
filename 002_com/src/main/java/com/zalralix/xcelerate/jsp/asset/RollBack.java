/*
 * Resolves the asset type to its asset class name and hands that name to the parent rollback tag,
 * which then does the work. The type attribute is stored as the parent's object type.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class RollBack extends com.zalralix.framework.jsp.object.RollBack
{
    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception
    {
        AssetType   assettype   = null;

        if(( assettype = AssetType.Load(ics, getObjecttype())) != null )
        {
            setClassname(assettype.getAssetClass().getName());
        }
        else
        {
            // When the type is unknown, only a log line is written; the class name is not set here
            // and the parent tag still runs.
            ics.LogMsg("error: unable to load asset type information for "+getObjecttype()+", in asset:rollback tag  pagename:"+ics.GetVar("pagename"));
        }
        return super.doEndTag(ics, bDebug );

    }


    public void setType(String sType)
    {
        setObjecttype(sType);
    }
}
