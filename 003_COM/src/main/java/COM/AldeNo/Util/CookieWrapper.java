package COM.AldeNo.Util;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.LogFactory;

public class CookieWrapper
{
    public static final String sName = "name";
    public static final String sValue = "value";
    public static final String sPath = "path";
    public static final String sComment = "comment";
    public static final String sTimeout = "timeout";
    public static final String sSecure = "secure";
    public static final String sUrl = "url";
    public static final String sDomain = "domain";
    public static final String sExpires = "expires";

    public static String dumpCookies( CookieWrapper [] cwCookies )
    {
	if ( cwCookies != null && cwCookies.length >= 1 ) {
	    final StringBuilder sb = new StringBuilder( sHeader );
	    final int sz = cwCookies.length;
	    for ( int i = 0; i < sz; ++i ) {
		if(i > 0) {
		    sb.append(';');
		}
		CookieWrapper c = cwCookies[i];
		sb.append(c.getName());
		sb.append('=');
		sb.append(c.getValue());
	    }
	    sb.append( "\r\n" );
	    return sb.toString();
	}
	return "";
    }

    private static final String sHeader = "Cookie: $Version=1;";
    private static final int cookieAttribExpires         =  1;
    private static final int cookieAttribPath            =  2;
    private static final int cookieAttribSecure          =  3;
    private static final int cookieAttribComment         =  4;
    private static final int cookieAttribDomain          =  5;
    private static final int cookieAttribVersion         =  6;
    private static final int cookieAttribHttpOnly        =  7;
    
    private Cookie m_Cookie;
    private String m_sName;
    private String m_sValue;
    
    private static Hashtable htCookieAttributes = new Hashtable();
    static
    {
	htCookieAttributes.put("expires",   new Integer(cookieAttribExpires));
	htCookieAttributes.put("path",      new Integer(cookieAttribPath));
	htCookieAttributes.put("secure",    new Integer(cookieAttribSecure));
	htCookieAttributes.put("comment",   new Integer(cookieAttribComment));
	htCookieAttributes.put("domain",    new Integer(cookieAttribDomain));
	htCookieAttributes.put("version",   new Integer(cookieAttribVersion));
	htCookieAttributes.put("httponly",  new Integer(cookieAttribHttpOnly));
    }

    public
    CookieWrapper(String sName, String sValue)
    {
	m_Cookie = null;
	m_sName = sName;
	m_sValue = sValue;
	try
	{
	    m_sValue = COM.AldeNo.Util.Utils.evaluateRegex(sValue, "wcsites.HTTPCookieValue", 4096);
	}
	catch(Exception ex)
	{
	    LogFactory.getLog("oracle.wcsites").debug("CW.Cookie Security: " + ex);
	    LogFactory.getLog("oracle.wcsites").debug("CW.Cookie Security: length=" + sValue.length() + ", name=" + sName);
	}
	try
	{
	    m_Cookie = new Cookie(sName, m_sValue);
	}
	catch(NoClassDefFoundError e) { } // API 2.x not used
    }
    public
    CookieWrapper(Cookie c)
    {
	m_Cookie = c;
	m_sName = null;
	m_sValue = null;
    }
    public  String  getName()
    {
	if (m_Cookie != null)
	    return m_Cookie.getName();
	else
	    return m_sName;
    }
    public  String  getValue()
    {
	if (m_Cookie != null)
	    return m_Cookie.getValue();
	else
	    return m_sValue;
    }
    public Cookie getCookie()
    {
	return m_Cookie;
    }
    public void create(Vector v)
    {
	if (m_Cookie == null)
	    return;
	m_Cookie.setMaxAge(-1);
	int nSize = v.size();

	for (int ni=1;ni<nSize;ni++)
	{
	    String sPropertyToken = (String)v.elementAt(ni);
	    if (ftUtil.goodString(sPropertyToken))
	    {
		String sPropertyValue = null;
		Vector vProperty = ftUtil.arguments(sPropertyToken,(int)'=');
		String sProperty = (String)vProperty.elementAt(0);
		sProperty = sProperty.trim();
		sProperty = sProperty.toLowerCase();
		if (vProperty.size() > 1)
		    sPropertyValue = (String)vProperty.elementAt(1);
		Integer   ii = (Integer)htCookieAttributes.get(sProperty);
		int att = ii==null ? -1 : ii.intValue();
		switch(att)
		{
		case cookieAttribExpires:
		    if (ftUtil.goodString(sPropertyValue))
		    {
			try
			{
			    int nDiff = HTTPUtil.calculateTimeDifference(sPropertyValue);
			    m_Cookie.setMaxAge(nDiff);
			}
			catch(Exception e)
			{
			    LogFactory.getLog("oracle.wcsites").error("Ignoring unrecognized cookie expiration time: " + sPropertyValue);
			}
		    }
		    break;
		case cookieAttribPath:
		    if (ftUtil.goodString(sPropertyValue))
		    {
			m_Cookie.setPath(sPropertyValue);
		    }
		    break;
		case cookieAttribSecure:
		    m_Cookie.setSecure(true);
		    break;
		case cookieAttribComment:
		    if (ftUtil.goodString(sPropertyValue))
		    {
			m_Cookie.setComment(sPropertyValue);
		    }
		    break;
		case cookieAttribDomain:
		    if (ftUtil.goodString(sPropertyValue))
		    {
			m_Cookie.setDomain(sPropertyValue);
		    }
		    break;
		case cookieAttribVersion:
		    break;
		case cookieAttribHttpOnly:
		    LogFactory.getLog("oracle.wcsites").debug("Ignoring cookie property " + sProperty);
		    break;
		default:
		    LogFactory.getLog("oracle.wcsites").error("Ignoring unknown cookie property " + sProperty);
		    break;
		}
	    }
	}
    }
}
