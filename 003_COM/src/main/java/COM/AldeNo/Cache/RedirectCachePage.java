/*
 * The cached answer for a page that a device must see at another URL: streaming it redirects the
 * request there.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;

import java.util.Date;

import javax.servlet.http.HttpServletResponse;

public class RedirectCachePage extends CachedPage
{
	private final String m_sUrl;

	public RedirectCachePage(String sKey, String sUrl)
	{
		super(sKey, null, "", new Date(), null, null);
		m_sUrl = sUrl;
	}

	/**
	 * Answers with a temporary redirect to the device's URL.
	 */
	public boolean stream(ftAppLogic app)
	{
		app.iRequestObject.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		app.streamResultHeader("Location", m_sUrl);
		return true;
	}
}
