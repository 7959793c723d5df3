/*
 * Implements a tag that builds a sorted query string from packed arguments plus the tag's
 * attributes and stores it in the page variable named by outstr. Nothing is streamed; only that
 * variable is set.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.common.Encoder;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class PackArgs extends Base
{
    private String m_sOutStr = null;
    private String m_sPackedArgs = null;

    @Override public void release () { m_sOutStr = null; m_sPackedArgs = null; super.release(); } // end of release()

    @Override
    protected int doEndTag ( ICS ics, boolean bDebug )
          throws Exception
    {
    // Only a null outstr is rejected; an empty name is still passed to SetVar.
    if ( null == m_sOutStr )
          {
          ics.LogMsg ( "Error in render:packargs: missing argument 'outstr' pagename:"+ics.GetVar("pagename") );
          ErrorCode.Set( ics, -10004 );
          return super.doEndTag( ics, bDebug );
          }

    StringBuffer sb = new StringBuffer();
    FTValList args;

      if (m_sPackedArgs != null && m_sPackedArgs.length() > 0)
        args = Utilities.getParams(m_sPackedArgs);
      else
        args = new FTValList();

      for (Iterator iterator = attributes().entrySet().iterator(); iterator.hasNext();)
      {
        try {
          Map.Entry entry  = (Map.Entry)iterator.next();
          // The encoded pair is split at its first '='; an entry whose encoding throws, or that
          // has no '=', fails here and is skipped.
          String keyandvalue = Encoder.encode(ics, (String)entry.getKey(), entry.getValue().toString());
          int i = keyandvalue.indexOf("=");
          args.setValString(keyandvalue.substring(0, i), keyandvalue.substring(i+1));
        }
        catch (Exception exception1)
        {
            continue;
        }
      }
      boolean morethanme = false;
      // Keys come out in sorted order, joined with '&' and no leading separator, so a=1 and b=2
      // give a=1&b=2. Values taken from packedargs are appended as parsed, with no encoding at
      // this step.
      for (Enumeration e = args.sortedKeys(); e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        if (morethanme)
          sb.append("&");
        else
          morethanme = true;
        sb.append(key);
        sb.append("=");
        sb.append(args.getValString(key));
      }

     String preURL = sb.toString();

    ics.SetVar ( m_sOutStr, preURL );

    return super.doEndTag ( ics, bDebug );

    } // end of doEndTag()

    public void setOutstr ( String sOutStr )

          { m_sOutStr = sOutStr; }

    public void setPackedargs ( String sPackedArgs )

          { m_sPackedArgs = sPackedArgs; }

} // end of render.PackArgs
