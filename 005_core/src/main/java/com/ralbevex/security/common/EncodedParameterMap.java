/*
 * Writes a map of parameters as one encrypted text (name=value pairs, URL-encoded, encrypted with
 * the general key) for posting between servers, and reads it back.
 */
package com.ralbevex.security.common;

import com.ralbevex.cs.core.uri.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EncodedParameterMap {
	private EncodedParameterMap() {
	}

	public static String encode(Map<String, String> params) {
		SecurityBasis basis = SecurityBasis.getInstance();
		return basis.getSecurityCrypto().encrypt(Util.toQueryString(params), basis.getGeneralSecurityKeys().getPrivateKey());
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
		for (String pair : plain.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String name = Util.decode(eq < 0 ? pair : pair.substring(0, eq));
				ret.put(name, eq < 0 ? "" : Util.decode(pair.substring(eq + 1)));
			}
		}
		return ret;
	}
}
