/*
 * A post of a MirrorThread that carries the session of the mirroring it works for: the cookies
 * the engine bound to the thread are sent as its Cookie header.
 */
package COM.AldeNo.CatalogManager;

import com.ralbevex.cs.core.http.Post;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

class ContextAwarePost extends Post
{
	private static final Map s_cookies = new WeakHashMap();	// Thread -> cookie name -> value

	/**
	 * Lets the posts the thread makes carry the cookies.
	 */
	static void bind(Thread thread, Map cookies)
	{
		synchronized (s_cookies) {
			s_cookies.put(thread, cookies);
		}
	}

	ContextAwarePost()
	{
		Map cookies;
		synchronized (s_cookies) {
			cookies = (Map) s_cookies.get(Thread.currentThread());
		}
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append(e.getKey()).append('=').append(e.getValue()).append(it.hasNext() ? "; " : "");
			}
			setHeader("Cookie", sb.toString());
		}
	}
}
