/*
 * Implements a render:lookup tag. On its end tag it resolves a template or CSElement id, a site id
 * and a key, asks the mappable asset manager for that type for the mapped value, and stores the
 * result in a page variable. Setters hold tag attributes until doEndTag reads them; missing
 * attributes fall back to page variables or defaults. cleanUp clears every attribute after a
 * lookup that reaches the try block, and again on release, so a reused instance starts empty.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IMappableAssetManager;
import com.zalralix.xcelerate.site.Publication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Lookup extends Base
{
	// --------------------------------------- Constants
	private static final Log log = LogFactory.getLog ("oracle.wcsites.xcelerate.template");

	// --------------------------------------- Variables
        private String m_sTid = null;
        private String m_sTType = null;
        private String m_sKey = null;
        private String m_sVarname = null;
        private String m_sMatch = null;
        /**
         * Boxed so that null can mean the attribute was not given; when set, it takes precedence
         * over sitepfx and site in getSiteID.
         */
        private Long m_lSiteId = null;
        private String m_sSitePfx = null;
        private String m_sSite = null;

        @Override
        public void release ( )
        {
        	super.release();

                cleanUp();
        }

	@Override
        protected int doEndTag ( ICS ics, boolean bDebug )
        	throws Exception
        {
        	// Check arguments
        	String tType = m_sTType;
        	// An absent or empty ttype means Template; only the exact value CSElement makes the id
        	// come from the eid variable instead of tid.
        	if (null == tType || tType.length() == 0)
        		tType = "Template";
        	if (m_sTid == null || m_sTid.length() == 0)
        	{
        		m_sTid = "CSElement".equals(tType) ? ics.GetVar("eid") : ics.GetVar("tid");
        	}
        	if (null == m_sSite || m_sSite.length() == 0)
        	{
        		// Filling m_sSite here gives getSiteID a fallback by site name when neither siteid
        		// nor sitepfx was set.
        		m_sSite = ics.GetVar("site");
        	}
                if (null == m_sKey || m_sKey.length() == 0)
                {
                	String sMessage = "Error: render:lookup: missing argument 'key' pagename:"+ics.GetVar("pagename");
                	log.error(sMessage);
                	ErrorCode.Set( ics, -10004, sMessage);
                	// This return comes before the try block, so cleanUp is not reached on this
                	// path; the attribute values stay until release.
                	return super.doEndTag(ics,bDebug);
                }
                if (null == m_sVarname || m_sVarname.length() == 0)
                {
                	String sMessage = "Error: render:lookup: missing argument 'varname' pagename:"+ics.GetVar("pagename");
                	log.error(sMessage);
                	ErrorCode.Set( ics, -10004, sMessage);
                	return super.doEndTag(ics,bDebug);
                }
        	String match = m_sMatch;
                if (null == match || match.length() == 0)
                	match = "x";

                // Locate asset manager
        	try
        	{
                	IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
                	IMappableAssetManager cam = (IMappableAssetManager)atm.locateAssetManager(tType);

                	// The match value, defaulted to x above, is passed unchanged to lookupKey
                	// together with the resolved site id, template id and key.
                	String value = cam.lookupKey(getSiteID(ics),m_sTid,m_sKey,match);
                	// A null result removes varname, so a value left over from an earlier lookup
                	// is not read as this lookup's result.
                	if (null == value)
                		ics.RemoveVar(m_sVarname);
                	else
                		ics.SetVar(m_sVarname,value);
                	return super.doEndTag(ics,bDebug);
        	}
        	catch (AssetException ex)
        	{
                        // Also reached when getSiteID finds no site attribute; the tag then ends
                        // without setting or removing varname.
                        log.error("Exception locating asset manager for "+tType+" pagename:"+ics.GetVar("pagename"),ex);
                        return super.doEndTag(ics,bDebug);
        	}
        	finally
        	{
                	cleanUp();
        	}
        }

        /**
         * Resolves the site in fixed precedence: siteid, then sitepfx (matched on the
         * publication's cs_prefix column), then site name. For example, with only site set, the
         * publication is loaded by name and its id string is parsed to a Long; a non-numeric id
         * throws NumberFormatException rather than AssetException.
         */
        private Long getSiteID (ICS ics)
        	throws AssetException
        {
        	if (null != m_lSiteId)
        		return m_lSiteId;
        	else if (null != m_sSitePfx)
        	{
        		Publication pub = Publication.Load(ics,"cs_prefix",m_sSitePfx);
        		return new Long(pub.Get("id"));
        	}
        	else if (null != m_sSite)
        	{
                        Publication pub = Publication.Load(ics,"name",m_sSite);
                        return new Long(pub.Get("id"));
        	}
        	else
        		throw new AssetException("Site identifier missing (siteid, sitepfx or site)");
        }

        public void setTid(String sTid)
        {
        	m_sTid = sTid;
        }

        public void setTtype(String sTType)
        {
        	m_sTType = sTType;
        }

        public void setKey(String key)
        {
        	m_sKey = key;
        }

        public void setVarname(String varname)
        {
        	m_sVarname = varname;
        }

        public void setMatch(String match)
        {
        	m_sMatch = match;
        }

        public void setSiteId(long siteId)
        {
        	m_lSiteId = new Long(siteId);
        }

        public void setSitePfx(String pfx)
        {
        	m_sSitePfx = pfx;
        }

        public void setSite(String site)
        {
        	m_sSite = site;
        }

        private void cleanUp()
        {
        	m_sTid = null;
                m_sTType = null;
                m_sKey = null;
                m_sVarname = null;
                m_sMatch = null;
                m_lSiteId = null;
                m_sSitePfx = null;
                m_sSite = null;
        }
}
