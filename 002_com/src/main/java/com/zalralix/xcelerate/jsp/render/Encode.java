/*
 * Builds a URL with an encoded query string from a base path and request parameters, then stores
 * it in a page variable. Parameters are gathered into an FTValList in this order: first from the
 * PACKEDARGS string, then from the tag's other attributes, then rendermode. They are written in
 * sorted key order, and the whole URL is passed once more through Encoder.encode with a session
 * flag. The setters fill the fields before doEndTag runs, and release clears them.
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

/**
 * Convert a list of parameters into an encoded URL query string.
 * 
 */
public class Encode extends com.zalralix.framework.jsp.Base {

	private String m_sStr          = null;
	private String m_sOutStr       = null;
	private String m_sPackedArgs   = null;
	private String m_sAddSession   = null;

	/**
	 * Clears memory for an object container, for garbage collection.
	 */
	public void release() {
		// Resets every attribute so a reused handler does not carry values from the previous tag
		// invocation into the next doEndTag.
		m_sStr = null;
		m_sOutStr = null;
		m_sPackedArgs = null;
		m_sAddSession = null;
		super.release();
	}

	/**
	 * @tag.name EncodeTag
	 * @tag.tag EncodeTag
	 * @tag.parameter name="OUTSTR" description="variable name to populate with
	 *                result " type="String" direction="IN"
	 * @tag.parameter name="STR" description="path to the cgi executable"
	 *                type="String" direction="IN"
	 * 
	 * @tag.float_parameter name="PACKEDARGS"
	 *                      description="list of additional parameters in FTValList-packed format"
	 *                      type="String" direction="IN"
	 * @tag.float_parameter type="*" direction="IN"
	 * @tag.required Optional
	 */
	/** This method contains the functional Java code to implement a JSP tag. */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {

		// STR and OUTSTR are both required; a missing one logs the page name, sets error code
		// -10004 and ends the tag without setting any variable.
		if (m_sStr == null) {
			ics.LogMsg("Error in render:encode: missing argument 'str' pagename:"
					+ ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
			return super.doEndTag(ics, bDebug);
		}

		if (m_sOutStr == null) {
			ics.LogMsg("Error in render:encode: missing argument 'outstr' pagename:"
					+ ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
			return super.doEndTag(ics, bDebug);
		}

		// The '?' is always appended, so with no parameters the result is the base path followed
		// by '?', e.g. 'ContentServer?'.
		StringBuffer sb = new StringBuffer();
		sb.append(m_sStr);
		sb.append("?");

		FTValList paramsList;
		// An empty PACKEDARGS is treated like an absent one, and the list starts empty.
		if (m_sPackedArgs != null && m_sPackedArgs.length() > 0)
			paramsList = Utilities.getParams(m_sPackedArgs);
		else
			paramsList = new FTValList();

		@SuppressWarnings("rawtypes")
		Iterator entries = this.attributes().entrySet().iterator();
		// Each floating attribute is encoded as a name=value pair, split at its first '=' and
		// added after the packed arguments. Any exception, including a pair with no '=' that makes
		// substring throw, silently drops just that attribute.
		while (entries.hasNext()) {
			try {
				@SuppressWarnings("rawtypes")
				Map.Entry thisEntry = (Map.Entry) entries.next();

				// Encode parameter of form ?name=value
				String keyandvalue = Encoder.encode(ics, 
						(String) thisEntry.getKey(), thisEntry.getValue()
								.toString());
				int i = keyandvalue.indexOf("=");
				paramsList.setValString(keyandvalue.substring(0, i), keyandvalue
						.substring(i + 1));
			} catch (Exception ignore) {
			}
		}
		String rendermode = ics.GetVar("rendermode");
		// rendermode is carried into the query only when it is set and is not 'live'.
		if(rendermode!=null && !(rendermode.equals("live")))
			paramsList.setValString("rendermode", rendermode);
		
		// Keys come out sorted, so the query order is stable; bFirst becomes true after the first
		// pair, so '&' appears only between pairs. E.g. b=2 and a=1 give 'ContentServer?a=1&b=2'.
		Enumeration e = paramsList.sortedKeys();
		boolean bFirst = false;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (bFirst)
				sb.append("&");
			else
				bFirst = true;
			sb.append(key);
			sb.append("=");
			sb.append(paramsList.getValString(key));
		}

		// Session information is requested unless ADDSESSION is exactly 'false' (compareTo is
		// case-sensitive), so 'FALSE' still adds it.
		ics.SetVar(m_sOutStr,Encoder.encode(ics, sb.toString(), (m_sAddSession == null || m_sAddSession.compareTo("false")!=0)));

		return super.doEndTag(ics, bDebug);
	}

	public void setStr(String sStr) {
		m_sStr = sStr;
	}

	public void setOutstr(String sOutStr) {
		m_sOutStr = sOutStr;
	}

	public void setPackedargs(String sPackedArgs) {
		m_sPackedArgs = sPackedArgs;
	}

	public void setAddsession(String sAddSession) {
		m_sAddSession = sAddSession;
	}

}
