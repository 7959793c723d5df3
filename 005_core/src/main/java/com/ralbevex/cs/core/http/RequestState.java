/*
 * What HttpAccess carries from one request to the next: cookies, the X-CSRF-Token value and,
 * optionally, credentials with the scope they may be sent to.
 */
package com.ralbevex.cs.core.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;

public class RequestState {
	/** Where credentials may be sent; null members match any. */
	public static class AuthScope {
		private final String host;
		private final int port;
		private final String realm;
		private final String scheme;

		public AuthScope(String host, int port, String realm, String scheme) {
			this.host = host;
			this.port = port;
			this.realm = realm;
			this.scheme = scheme;
		}

		public String getHost() {
			return host;
		}

		/** @return the port, or -1 for any */
		public int getPort() {
			return port;
		}

		public String getRealm() {
			return realm;
		}

		public String getScheme() {
			return scheme;
		}
	}

	private final List<Cookie> cookies = new ArrayList<Cookie>();
	private String x_csrf_token;
	private String username;
	private String password;
	private AuthScope authScope;

	public Cookie[] getCookies() {
		return cookies.toArray(new Cookie[cookies.size()]);
	}

	/** Adds the cookies; null entries are skipped. */
	public void addCookies(Cookie[] in) {
		for (Cookie c : in) {
			if (c != null) {
				cookies.add(c);
			}
		}
	}

	public void clearCookies() {
		cookies.clear();
	}

	public String getX_csrf_token() {
		return x_csrf_token;
	}

	public void setX_csrf_token(String token) {
		x_csrf_token = token;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public AuthScope getAuthScope() {
		return authScope;
	}

	/** Sets the credentials sent to servers within the scope. */
	public void setCredentials(String username, String password, AuthScope scope) {
		this.username = username;
		this.password = password;
		this.authScope = scope;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("cookies={");
		for (Cookie c : cookies) {
			sb.append(' ').append(c.getName()).append('=').append(c.getValue());
		}
		return sb.append("} user=").append(username).toString();
	}
}
