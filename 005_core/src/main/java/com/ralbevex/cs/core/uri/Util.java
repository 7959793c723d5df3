/*
 * URL encoding helpers for URI assembly and query strings. A null encoding means the platform's
 * default; the one-argument forms use UTF-8.
 */
package com.ralbevex.cs.core.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public final class Util {
	private Util() {
	}

	/** Encodes s as application/x-www-form-urlencoded in the encoding. */
	public static String encode(String s, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, encoding == null ? Charset.defaultCharset().name() : encoding);
	}

	/**
	 * Decodes application/x-www-form-urlencoded s in the encoding.
	 * 
	 * @throws IllegalArgumentException if s holds a bad escape
	 */
	public static String decode(String s, String encoding) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, encoding == null ? Charset.defaultCharset().name() : encoding);
	}

	public static String encode(String s) {
		try {
			return encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String s) {
		try {
			return decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parameters as a UTF-8 query string, e.g. "pagename=Home&c=Page"; a null value gives "name=". */
	public static String toQueryString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(e.getValue() == null ? "" : encode(e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes s in UTF-8 as HTTP header parameters (RFC 5987) need: like encode, but a
	 * space becomes %20.
	 */
	public static String encodeUTF8(String s) {
		return encode(s).replace("+", "%20");
	}

	/** Reverses encodeUTF8. */
	public static String decodeUTF8(String s) {
		return decode(s.replace("+", "%2B"));
	}
}
