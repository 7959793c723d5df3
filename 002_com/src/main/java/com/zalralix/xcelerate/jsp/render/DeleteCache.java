/*
 * Implements a tag that deletes cached pages through Render.deleteCache. At tag end it builds a
 * filter pattern from the argname and value attributes, and release clears both fields for reuse.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.publish.Render;

/**
 * Deletes the page cache from the Cache table.
 * 
 * Args:
 * 
 * <ul>
 * <li> argname  - delete all entries whose filter contains _argname-value
 * <li> value    - delete all entries whose filter contains _argname-value
 * </ul>
 */
public class DeleteCache extends Base
{
  private String  m_sArgName = null;
  private String  m_sValue = null;
  
  public void release()
  {
    m_sArgName = null;
    m_sValue = null;
    super.release();
  }
  
  protected int doEndTag(ICS ics, boolean b) throws Exception
  {
    
    if (m_sArgName != null) {
      if (m_sValue != null) { // Delete all entries whose filter contains _argname-value
        // For example, argname "cid" and value "42" give "*_cid-42_*" and "*_cid-42.*". The two
        // calls cover the pair being followed by another underscore-delimited part or by a dot.
        String sFilter = "*_" + m_sArgName + "-" + m_sValue;
        Render.deleteCache(ics, sFilter + "_*");
        Render.deleteCache(ics, sFilter + ".*");
      }
      else {  // argname specified but no value --> delete entries where argname is set
        // For example, argname "cid" gives "*_cid-*", which matches any value for that argument.
        String sFilter = "*_" + m_sArgName + "-*";
        Render.deleteCache(ics, sFilter);
      }
    }
    else {
      // With no argname, every entry is deleted. A value given without an argname is ignored.
      Render.deleteCache(ics, "*");
    }
    
    return super.doEndTag(ics, b);
  }
  
  public void setArgname(String sArgName)
  {
    m_sArgName = sArgName;
  }
  
  public void setValue(String sValue)
  {
    m_sValue = sValue;
  }
}
