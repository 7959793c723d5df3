/*
 * A page from the page cache: its cache key, the response headers and text it was generated
 * with, when it was made and when it expires, and the items it depends on. A page the cache does
 * not hold (or no longer holds) is not valid. stream replays a valid page into the response of
 * an application logic.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Util.ftUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CachedPage
{
	private final String m_sKey;
	private final String m_sHeader;
	private final String m_sBody;
	private final Date m_created;
	private final Date m_expires;
	private final IItemList m_items;

	/**
	 * A page the cache does not hold.
	 */
	public CachedPage(String sKey)
	{
		this(sKey, null, null, null, null, null);
	}

	/**
	 * @param sHeader the response headers, as name=value pairs joined by '&amp;' and encoded
	 */
	public CachedPage(String sKey, String sHeader, String sBody, Date created, Date expires, IItemList items)
	{
		m_sKey = sKey;
		m_sHeader = sHeader;
		m_sBody = sBody;
		m_created = created;
		m_expires = expires;
		m_items = items;
	}

	public String key()
	{
		return m_sKey;
	}

	/**
	 * @return true when the page is held and has not expired
	 */
	public boolean isValid()
	{
		return m_sBody != null && (m_expires == null || m_expires.after(new Date()));
	}

	public Date createdDate()
	{
		return m_created;
	}

	public Date expiryDate()
	{
		return m_expires;
	}

	public IItemList itemList()
	{
		return m_items;
	}

	/**
	 * Sends the page's headers and text as the response of app.
	 * @return false when the page is not valid
	 */
	public boolean stream(ftAppLogic app)
	{
		if (!isValid())
			return false;
		if (m_sHeader != null) {
			Map headers = new LinkedHashMap();
			ftUtil.seedTo(m_sHeader, headers, true);
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				app.streamResultHeader((String) e.getKey(), (String) e.getValue());
			}
		}
		app.writeBytes(m_sBody);
		return true;
	}
}
