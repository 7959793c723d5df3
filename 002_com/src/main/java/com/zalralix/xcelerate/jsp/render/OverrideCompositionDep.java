/*
 * Implements a tag that replaces the current render's dependency records with a single chosen one.
 * In live, insite or preview render modes it first removes all dependencies. It then either
 * records unknown dependencies or tracks one asset, named by a page object or by c and cid. Errors
 * are logged through ICS and reported with ErrorCode.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.Render;

public final class OverrideCompositionDep extends Base
{
	private String m_sAsset = null;
	private String m_sC = null;
	private String m_sCID = null;
	private String m_sDepType = null;

	@Override public void release () {
	   super.release();
	   m_sAsset = null;
	   m_sC = null;
	   m_sCID = null;
	   m_sDepType = null;
	} // end of release()

	@Override
	protected int doEndTag( ICS ics, boolean bDebug ) throws Exception {

	   String rm = ics.GetVar ( "rendermode" );
     // A missing rendermode counts as live; any other mode, such as an export mode, leaves
     // dependencies untouched.
     if ( null == rm || rm.length() == 0 )
	      rm = "live";
     if ( rm.startsWith ( "insite" ) || rm.equals ( "live" ) || rm.startsWith ( "preview" ) )
     {
         // This runs before any argument checks, so even the error returns and the deptype none
         // returns below leave the page with no dependencies.
         Render.removeAllDeps ( ics );
         if ("unknowndeps".equals(m_sDepType))
         {
        	 if (null != m_sC)
        		 Render.UnknownDeps ( ics, m_sC );
        	 else
        		 Render.UnknownDeps ( ics );
         }
         else
         {
        	 String assetid, type;
			if (m_sAsset != null) {
				IAsset asset = (IAsset)ics.GetObj(m_sAsset);
				if (asset == null)
				{
					// With deptype none, a missing object or missing inputs just end the tag
					// silently, with dependencies already cleared.
					if ("none".equals(m_sDepType))
						return super.doEndTag(ics, bDebug);

					ics.LogMsg("Error: Render:LogDep: no such instance named \"" + m_sAsset +
							"\" pagename:"+ics.GetVar("pagename"));
					ErrorCode.Set( ics, -10005 );
					return super.doEndTag(ics, bDebug);
				}
				assetid = asset.GetObjectId().toString();
				type = asset.getAssetType(ics).getStorageName();
			} else if (m_sCID != null && m_sC != null && m_sC.length() != 0) {
				assetid = m_sCID;
				type = m_sC;
			} else {
				if ("none".equals(m_sDepType))
					return super.doEndTag(ics, bDebug);

				ics.LogMsg("Error: Render:LogDep: Wrong inputs in tag " +
						" pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set( ics, -10004 );
				return super.doEndTag(ics, bDebug);
			}

			try {
				// cid must parse as a long; otherwise nothing is tracked and error -10006 is set.
				Long cid = new Long(assetid);
				Render.TrackDependencies ( ics, 0, type, cid, null, null, null);
			} catch (NumberFormatException e) {
				ics.LogMsg("Error: Render:LogDep: Invalid cid " +
						assetid + " pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set( ics, -10006 );
			}
         }
     }
	   return super.doEndTag(ics, bDebug);
	} // end of doEndTag()


	////////////////////////////////////////////////////////////////////////////
	// Access Methods
	public void setAsset(String sAsset)
	{
		m_sAsset = sAsset;
	}

	public void setC (String sC)
	{
		m_sC = sC;
	}

	public void setCid(String sCID)
	{
		m_sCID = sCID;
	}

	public void setDeptype(String sDepType)
	{
		m_sDepType = sDepType;
	}

} // end of render.OverrideCompositionDep
