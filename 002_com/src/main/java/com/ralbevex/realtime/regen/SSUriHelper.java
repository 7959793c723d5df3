/*
 * Turns the links and satellite page markers found in a regenerated page into query strings. A
 * link without a pagename of its own is resolved against the page it was found on (the query
 * string given to the constructor), whose pagename it then takes.
 */
package com.ralbevex.realtime.regen;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSUriHelper {

	/** name="value" pairs of a marker tag. */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.:-]+)\\s*=\\s*\"([^\"]*)\"");

	private final QueryString base;

	/**
	 * @param currentQryString query string of the page being read, or null when there is none
	 */
	public SSUriHelper(String currentQryString) {
		this.base = currentQryString == null ? null : _parse(currentQryString);
	}

	/**
	 * The query part of a link (after '?', before any '#'), decoded; a link without a query gives
	 * an empty query string, which is not OK.
	 */
	public QueryString linkToMap(String link) {
		int q = link.indexOf('?');
		if (q < 0) {
			return new QueryString();
		}
		String query = link.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		QueryString ret = _parse(query.replace("&amp;", "&"));
		if (!ret.isOK() && !ret.getParameters().isEmpty() && base != null && base.isOK()) {
			QueryString resolved = new QueryString();
			resolved.addParameter("pagename", base.getParameters().get("pagename"));
			for (Map.Entry<String, String> e : ret.getParameters().entrySet()) {
				resolved.addParameter(e.getKey(), e.getValue());
			}
			ret = resolved;
		}
		return ret;
	}

	/**
	 * The attributes of a satellite page marker, e.g. pagename="Home" c="Page"; the values are
	 * URL-decoded as the marker encodes them.
	 */
	public QueryString markerToMap(String marker) {
		QueryString ret = new QueryString();
		Matcher m = ATTRIBUTE.matcher(marker);
		while (m.find()) {
			ret.addParameter(m.group(1), _decode(m.group(2)));
		}
		return ret;
	}

	private static QueryString _parse(String query) {
		QueryString ret = new QueryString();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			ret.addParameter(_decode(name), _decode(value));
		}
		return ret;
	}

	private static String _decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
