/*
 * Adds a fixed set of cookies to every outgoing request state, read once from a cookies.properties
 * resource on the context class loader. Loading happens in the static initializer through load and
 * _readProperties, so all instances share the set and it is never reread. On each intercept the
 * request's existing cookies are keyed by name. Configured cookies replace any cookie of the same
 * name, and the merged set replaces the state's cookies.
 */
package com.ralbevex.cs.core.http.util;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.Request;
import com.ralbevex.cs.core.http.RequestInterceptor;
import com.ralbevex.cs.core.http.RequestState;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PropertyBasedCookieInterceptor implements
		RequestInterceptor {
	private final static String PROP_FILE_NAME = "cookies.properties";

	/**
	 * Built once when the class initializes. It is empty, not null, when the resource is missing
	 * or unreadable, which makes intercept do nothing.
	 */
	private final static Map<String, String> cachedCookies = load();

	@SuppressWarnings("unchecked")
	public void intercept(Request req, RequestState state, HostConfig config) {
		// With nothing configured the request state is left exactly as it was.
		if (!cachedCookies.isEmpty()) {
			Map cookiesInRequest = _toMap(state.getCookies());
			// Later puts win, so a configured cookie overrides a request cookie of the same name;
			// e.g. request a=1, b=2 and file b=9 give a=1, b=9.
			cookiesInRequest.putAll(toCookieMap(cachedCookies, config));
			final Collection cookies = cookiesInRequest.values();
			Cookie[] c = new Cookie[cookies.size()];
			int x = 0;
			for (Iterator it = cookies.iterator(); it.hasNext(); x++) {
				c[x] = (Cookie) it.next();
			}
			// The array built above is the complete merged set, so the old cookies are cleared
			// before it is added.
			state.clearCookies();
			state.addCookies(c);
		}

	}

	private Map toCookieMap(final Map<String, String> propertyMap,
			final HostConfig config) {
		final Map ret = new HashMap();
		for (Iterator it = propertyMap.keySet().iterator(); it.hasNext();) {
			final String name = (String) it.next();
			final String value = propertyMap.get(name);
			Cookie c = new Cookie(name, value);
			// New Cookie objects are made on every call, so the secure flag follows this host's
			// protocol; it is set only when the protocol is exactly "https".
			c.setSecure("https".equals(config.getProtocol()));
			ret.put(name, c);
		}
		return ret;
	}

	private Map _toMap(final Cookie[] ar) {
		final Map ret = new HashMap();
		// A null array yields an empty map, and for duplicate names the last cookie wins.
		for (int x = 0; null != ar && x < ar.length; x++) {
			Cookie c = (Cookie) ar[x];
			ret.put(c.getName(), c);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> load() {
		final Map<String, String> cookies = new HashMap<String, String>();
		final Properties props = _readProperties();
		Log log = LogFactory.getLog("oracle.wcsites.core.http.HttpAccess");
		// A null result from _readProperties, meaning a missing or failed resource, leaves the map
		// empty.
		if (null != props && props.size() > 0) {
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				String value = props.getProperty(name);
				cookies.put(name, value);
				if (log.isDebugEnabled()) {
					StringBuffer buf = new StringBuffer();
					buf.append("Cookie name=").append(name);
					buf.append(" value=").append(value);
					log.debug(buf.toString());
				}
			}
		}

		return cookies;
	}

	/**
	 * Returns null when the resource is absent, the lookup throws or loading fails. The stream is
	 * closed on every path that opened it.
	 */
	private static Properties _readProperties() {
		Properties props = null;
		InputStream is = null;
		try {
			is = (InputStream) AccessController
					.doPrivileged(new PrivilegedAction() {
						// Runs in a privileged block so the class loader lookup is done with this
						// code's own permissions rather than its callers'.
						public Object run() {
							ClassLoader loader = Thread.currentThread()
									.getContextClassLoader();
							return loader
									.getResourceAsStream(PROP_FILE_NAME);
						}
					});
		} catch (Exception ex) {
			LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error(
					"Exception accessing resource cookies.properties", ex);
			props = null;
		}
		if (null != is) {
			try {
				props = new Properties();
				props.load(is);
				return props;
			} catch (IOException e) {
				LogFactory.getLog("oracle.wcsites.core.http.HttpAccess")
						.error(
								"Exception reading property file cookies.properties",
								e);
				props = null;
				return props;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					LogFactory.getLog("oracle.wcsites.core.http.HttpAccess")
							.error("Exception closing InputStream ", e);
				}
			}
		}
		return null;
	}
}
