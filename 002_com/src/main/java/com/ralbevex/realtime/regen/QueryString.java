/*
 * A page to regenerate, given by its query string arguments (pagename and the page's arguments,
 * in the order they were read), with the depth of links still to follow from it. Two query
 * strings are equal when their arguments are, whatever their depth, so a page is queued once.
 */
package com.ralbevex.realtime.regen;

import com.ralbevex.cs.core.uri.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryString {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private int currentDepth;

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public int getCurrentDepth() {
		return currentDepth;
	}

	public void setCurrentDepth(int currentDepth) {
		this.currentDepth = currentDepth;
	}

	/**
	 * A page can be requested only when it names one.
	 */
	public boolean isOK() {
		String pagename = parameters.get("pagename");
		return pagename != null && pagename.length() > 0;
	}

	/**
	 * The arguments as a URL-encoded query string, e.g. "pagename=Home&c=Page".
	 */
	@Override
	public String toString() {
		return Util.toQueryString(parameters);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QueryString && parameters.equals(((QueryString) o).parameters);
	}

	@Override
	public int hashCode() {
		return parameters.hashCode();
	}
}
