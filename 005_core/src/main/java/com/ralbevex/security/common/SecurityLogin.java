/*
 * Makes the fields of a secure login post: the names "username" and "password" and their values,
 * each encrypted with the server's RSA public key (PEM file) and written as hex without the
 * {RSA} prefix, as the secure login filter expects. Optionally a random AES seed ("aessalt") is
 * sent as well, from which both sides derive a shared key.
 */
package com.ralbevex.security.common;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityLogin {
	private SecurityKeys sharedKey;

	/**
	 * @param baseUrl the secure login URL the fields are posted to (kept for the error message)
	 * @param publicKeyPem the server's public key file
	 * @param username cleared after use when clearCredentials
	 * @param password cleared after use when clearCredentials
	 * @param withSharedKey also send an AES seed; the derived key is then getSharedKey()
	 * @param clearCredentials overwrite username and password with zeros when done
	 * @return form field name to value
	 */
	public Map<String, Object> secureLogin(String baseUrl, String publicKeyPem, char[] username, char[] password,
			boolean withSharedKey, boolean clearCredentials) {
		try {
			PublicKey key = new SecurityFiles().getPublicKeyFromPEM("RSA", publicKeyPem);
			SecurityCrypto crypto = new JavaSecurityCrypto();
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			_put(fields, crypto, key, "username", new String(username));
			_put(fields, crypto, key, "password", new String(password));
			if (withSharedKey) {
				byte[] seed = new byte[16];
				new SecureRandom().nextBytes(seed);
				String hexSeed = crypto.fromHex(seed);
				_put(fields, crypto, key, "aessalt", hexSeed);
				sharedKey = crypto.generateSecretKey("AES", seed);
			}
			return fields;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot prepare the secure login to " + baseUrl, e);
		} finally {
			if (clearCredentials) {
				Arrays.fill(username, '\0');
				Arrays.fill(password, '\0');
			}
		}
	}

	private void _put(Map<String, Object> fields, SecurityCrypto crypto, PublicKey key, String name, String value) {
		fields.put(_strip(crypto.encrypt(name, key)), _strip(crypto.encrypt(value, key)));
	}

	private String _strip(String encrypted) {
		return encrypted.substring(JavaSecurityCrypto.RSA.length());
	}

	/** @return the key derived from the seed of the last login made withSharedKey, or null */
	public SecurityKeys getSharedKey() {
		return sharedKey;
	}
}
