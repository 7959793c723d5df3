/*
 * Writes a map of parameters as one encrypted text (name=value pairs, URL-encoded, encrypted with
 * the general key) for posting between servers, and reads it back.
 */
package com.ralbevex.security.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EncodedParameterMap {
	private EncodedParameterMap() {
	}

	public static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		SecurityBasis basis = SecurityBasis.getInstance();
		return basis.getSecurityCrypto().encrypt(sb.toString(), basis.getGeneralSecurityKeys().getPrivateKey());
	}

	/**
	 * @return the parameters of text made by encode, or null when the text is empty or not
	 *         encrypted
	 */
	public static Map<String, String> decode(String text) {
		SecurityBasis basis = SecurityBasis.getInstance();
		SecurityCrypto crypto = basis.getSecurityCrypto();
		if (text == null || !crypto.isEncrypted(text.trim())) {
			return null;
		}
		String plain = crypto.decrypt(text.trim(), basis.getGeneralSecurityKeys().getPrivateKey());
		Map<String, String> ret = new LinkedHashMap<String, String>();
		try {
			for (String pair : plain.split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					ret.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return ret;
	}
}
