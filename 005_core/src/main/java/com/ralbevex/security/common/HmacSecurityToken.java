/*
 * SecurityToken signing with HMAC-SHA256: a token is hex(text) + "." + hex(signature).
 */
package com.ralbevex.security.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacSecurityToken implements SecurityToken {
	private final SecretKeySpec key;
	private final JavaSecurityCrypto hex = new JavaSecurityCrypto();

	HmacSecurityToken(byte[] key) {
		this.key = new SecretKeySpec(key, "HmacSHA256");
	}

	private byte[] _sign(byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot sign", e);
		}
	}

	public String createToken(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		return hex.fromHex(data) + "." + hex.fromHex(_sign(data));
	}

	public String verifyToken(String token) {
		int dot = token == null ? -1 : token.indexOf('.');
		if (dot < 0) {
			return null;
		}
		try {
			byte[] data = hex.toHex(token.substring(0, dot));
			if (!MessageDigest.isEqual(_sign(data), hex.toHex(token.substring(dot + 1)))) {
				return null;
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
