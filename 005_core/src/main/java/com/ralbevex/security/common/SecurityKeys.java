/*
 * A key for SecurityCrypto: a secret key (AES) or the private key of a key pair (RSA).
 */
package com.ralbevex.security.common;

import java.security.Key;

public class SecurityKeys {
	private final Key privateKey;

	public SecurityKeys(Key privateKey) {
		this.privateKey = privateKey;
	}

	/** @return the key that encrypts and decrypts (for a pair, the private one) */
	public Key getPrivateKey() {
		return privateKey;
	}
}
