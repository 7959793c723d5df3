/*
 * Implements the render:contentserver tag. At tag end it checks that a page name was given and
 * falls back to the ICS d variable for the device. It switches to a device-specific page when one
 * is registered, then copies the dynamic attributes, deviceid and rendermode into an argument
 * list. The page is inserted inside a pushed variable scope, and release clears the three fields
 * so a pooled instance starts fresh.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceHelper;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to invoke templates that format an asset into a page.
 */
public class ContentServer extends BaseArgs
{
  private String m_sPageName = null;
  private String m_sd = null;
  /**
   * Only "false", in any case, turns off the device-specific page lookup. After release this field
   * is null, which keeps the lookup on.
   */
  private String m_sresolvetemplatefordevice = "true";
  
  /**
   * Simply clean up as the object is released. Called by superclass
   */
  public void release()
  {
    m_sPageName = null;
    m_sd = null;
    m_sresolvetemplatefordevice = null;
    super.release();
  }

  /**
   * This is called by the base class doEndTag method. This method is called
   * once for each render:contentserver tag.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    // With no pagename, the tag logs the error, sets an error code and ends without inserting
    // anything.
    if ((m_sPageName == null) || (0 == m_sPageName.length()))
    {
      String sMessage = "Error: Render:ContentServer: missing argument 'pagename' pagename:"+ics.GetVar("pagename");
      ics.LogMsg(sMessage);
      ErrorCode.Set(ics, -10004, sMessage);
      return super.doEndTag(ics, bDebug);
    }
    // A d set on the tag wins over the ICS d variable.
    if (m_sd == null && ics.GetVar("d") != null) 
    {
      setD(ics.GetVar("d"));
    }
    // use the device specific page if one is registered
    if (Utilities.goodString(m_sd) && !"false".equalsIgnoreCase(m_sresolvetemplatefordevice)) {
      // For example, pagename "S/Home" with d "mobile" becomes "S/Home_mobile" if that page is
      // registered, and otherwise stays "S/Home".
      String temppagename = m_sPageName+"_"+m_sd;
      PageData pageData = null;
      if (ics != null && (pageData = ics.getPageData(temppagename)) != null && pageData.isRegistered()) {
        m_sPageName = temppagename;
      }
    }

    FTValList newValList = new FTValList();
    Iterator i = ((Map) attributes()).entrySet().iterator();
    while (i.hasNext()) 
    {
      // Any failure while copying an entry, such as a null value, skips only that attribute.
      try 
      {
        Map.Entry currentEntry = (Map.Entry)i.next();
        String subkey = (String)currentEntry.getKey();
        newValList.setValString(subkey, currentEntry.getValue().toString());
      }
      catch ( Exception e )
      {
        // Ignore
      }
    }
    // deviceid and rendermode are set after the attributes, so they replace attributes with the
    // same names.
    if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
    {
      newValList.setValString("deviceid", ics.GetVar("deviceid"));
      
    }
    
    String rm = ics.GetVar("rendermode");
    if (rm != null) 
    {
      newValList.setValString("rendermode", rm);
    }
    
    // Variables set by the inserted page are discarded by PopVars.
    ics.PushVars();
    
    TC.InsertPage(ics, m_sPageName, newValList);
    
    ics.PopVars();
    
    return super.doEndTag(ics, bDebug);
  }

  /**
   * @param sPageName The m_sPageName to set.
   */
  public void setPagename(String sPageName)
  {
    this.m_sPageName =  sPageName;
  }

  public void setD(String d)
  {
    m_sd = d;
  }
  
  public void setResolvetemplatefordevice(String resolvetemplatefordevice)
  {
    m_sresolvetemplatefordevice = resolvetemplatefordevice;
  }
}
