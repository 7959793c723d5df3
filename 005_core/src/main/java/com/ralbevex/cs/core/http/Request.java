/*
 * An HTTP request for HttpAccess: its type, URL and headers. Get and Post are the kinds sent.
 */
package com.ralbevex.cs.core.http;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request {
	/** How the request is sent; LOGIN requests are posts. */
	public enum RequestType {
		GET, POST, LOGIN
	}

	private final RequestType type;
	private String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	protected Request(RequestType type) {
		this.type = type;
	}

	public RequestType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Sets the header, replacing an earlier value of the same name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Iterator<String> getHeaderNames() {
		return headers.keySet().iterator();
	}

	public String getHeaderValue(String name) {
		return headers.get(name);
	}

	@Override
	public String toString() {
		return type + " " + url + " headers=" + headers;
	}
}
