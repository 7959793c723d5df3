/*
 * Encryption, hashing and hex helpers. Encrypted text carries its algorithm as a prefix,
 * "{AES}" or "{RSA}", followed by hex; failures are thrown as IllegalStateException.
 */
package com.ralbevex.security.common;

import java.security.Key;

public interface SecurityCrypto {
	/** @return "{AES}" + hex for a secret key, "{RSA}" + hex for an RSA key */
	String encrypt(String input, Key key);

	/** Decrypts text made by encrypt with the matching key. */
	String decrypt(String input, Key key);

	/** @return true when the text starts with an algorithm prefix */
	boolean isEncrypted(String input);

	/** @return the hex digest of the UTF-8 value with the algorithm (e.g. "SHA-256") */
	String messageDigest(String algorithm, String value);

	/** @return the bytes written as hex in the text */
	byte[] toHex(String hex);

	/** @return the bytes as lower-case hex */
	String fromHex(byte[] bytes);

	/** @return a secret key of the algorithm derived from the seed */
	SecurityKeys generateSecretKey(String algorithm, byte[] seed);
}
