/*
 * Resolves the asset type to its asset class name and hands that name to the parent untrack tag,
 * which then does the work. The type attribute is stored as the parent's arg1.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class Untrack extends com.zalralix.framework.jsp.object.Untrack
{
    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception
    {
        AssetType   assettype   = null;

        if(( assettype = AssetType.Load(ics, getArg1())) != null )
        {
            setClassname(assettype.getAssetClass().getName());
        }
        else
        {
            // When the type is unknown, only a log line is written, and the parent tag still runs
            // without a class name from this tag.
            ics.LogMsg("error: unable to load asset type information for "+getArg1()+", in asset:untrack tag  pagename:"+ics.GetVar("pagename"));
        }
        return super.doEndTag(ics, bDebug );

    }


    public void setType(String sType)
    {
        setArg1(sType);
    }

}
