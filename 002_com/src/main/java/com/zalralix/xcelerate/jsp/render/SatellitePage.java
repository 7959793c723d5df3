/*
 * Renders a named page through Satellite with a merged argument list. Attributes arrive through
 * the setters and the BaseArgs attribute map. doEndTag may swap the page name for a registered
 * device-specific page, then builds an FTValList from packed arguments, tag attributes and a few
 * request variables, and streams whatever Satellite.pageEndTag returns. doEndTag clears the fields
 * at its end, so a reused instance must be given its attributes again before each use.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.satellite.Satellite;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.Iterator;
import java.util.Map;

/**
 * The render:satellitepage tag that is used to call different pages.
 * The pagename attribute of this tag should have the complete path to find that page.
 */
public class SatellitePage extends BaseArgs
{
    private String pagename = null;
    private String packedargs = null;
    private String device = null;
    /**
     * Only the value "false", in any case, turns off the device page lookup. The default "true"
     * leaves it on, and so does null, which is the value the field has after doEndTag or release.
     */
    private String resolvetemplatefordevice = "true";

    public void release()
    {
        pagename = null;
        packedargs = null;
        device = null;
        resolvetemplatefordevice = null;

        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        //Adding a check to see if pagename is null
        if ( (pagename == null) || (pagename.length() == 0))
        {
           // The message includes the request variable pagename so the log shows which calling
           // page left out the attribute. The tag then sets the error code and ends without
           // rendering anything.
           String sMessage = "Error: Render:SatellitePage: missing argument 'pagename' pagename:" + ics.GetVar("pagename");
           ics.LogMsg(sMessage);
           ErrorCode.Set(ics, -10004, sMessage);
           return super.doEndTag(ics,bDebug);
        }
        // An explicit d attribute wins; when it is absent, the request variable d supplies the
        // device.
        if(device == null && ics.GetVar("d") != null)
        {
            setD(ics.GetVar("d"));
        }
        if (Utilities.goodString(device) && !"false".equalsIgnoreCase(resolvetemplatefordevice) )
        {
            // If d argument passed with non-null value and resolvetemplatefordevice attribute is not false
            // Then search for a registered page with the device name appended to the page name

            String tempPageName = pagename + "_" + device;

            PageData data = null;

            // The device page is used only if it exists and is registered. For pagename Site/Home
            // and device mobile, Site/Home_mobile replaces the name; otherwise Site/Home stays.
            if (ics != null && (data = ics.getPageData(tempPageName)) != null)
            {
                if (data.isRegistered())
                {
                    pagename = tempPageName;
                }
            }

        }

        // Decompose the packedargs into a name-value pair list
        // NOTE: attributes that follow will override entries in packedargs
        FTValList newValList = new FTValList();

        if ( packedargs != null && packedargs.length() > 0)
        {
            ics.decode(packedargs, newValList);
        }

        // Load in the arguments
        Iterator iterator = attributes().entrySet().iterator();
        // Tag attributes are written after the packed arguments. So for packedargs holding a=1 and
        // an attribute a=2, the page receives a=2. Any entry that throws inside the try, such as
        // one whose value is null, is skipped without setting an error.
        while (iterator.hasNext())
        {
            try
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                String subkey = (String) entry.getKey();
                newValList.setValString(subkey, entry.getValue().toString());
            }
            catch (Exception e)
            {
            }
        }
        
        // Grab 'deviceid' if present and mode is preview or InSite edit
        if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null) {
        	// These request values are set after the attributes, so they replace any tag attribute
        	// of the same name.
        	newValList.setValString("deviceid", ics.GetVar("deviceid"));
        }

        // Grab 'rendermode' if present & pass along
        String rm = ics.GetVar("rendermode");
        if (rm != null)
		{
        	newValList.setValString("rendermode", rm);
		}

        // When the result is null, nothing is streamed; returned text is evaluated and written to
        // the output.
        String rval = Satellite.pageEndTag(ics,newValList,pagename);

        if (rval != null)
        {
            ics.StreamEvalBytes(rval);
        }
        // clear the properties in the object so they do not carry over to the next call
        pagename = null;
        packedargs = null;
        device = null;
        resolvetemplatefordevice = null;

        return super.doEndTag(ics,bDebug);
    }

    public void setPagename(String sPageName)
    {
        pagename = sPageName;
    }
    public String getPagename()
    {
        return pagename;
    }
    public void setPackedargs(String sPackedArgs)
    {
        packedargs = sPackedArgs;
    }
    public String getPackedargs()
    {
        return packedargs;
    }
    public void setD(String device)
    {
    	this.device = device;
    }
    public String getD()
    {
    	return this.device;
    }
    public void setResolvetemplatefordevice(String resolvetemplatefordevice)
    {
    	this.resolvetemplatefordevice = resolvetemplatefordevice;
    }
    public String getResolvetemplatefordevice()
    {
    	return this.resolvetemplatefordevice;
    }
}
