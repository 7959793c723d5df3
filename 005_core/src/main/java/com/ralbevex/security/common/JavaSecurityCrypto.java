/*
 * SecurityCrypto on the Java cryptography providers: AES/CBC/PKCS5Padding with a random IV put
 * before the cipher text, RSA/ECB/PKCS1Padding, and secret keys derived from a seed with SHA-256.
 */
package com.ralbevex.security.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JavaSecurityCrypto implements SecurityCrypto {
	static final String AES = "{AES}";
	static final String RSA = "{RSA}";
	private static final int IV_LENGTH = 16;
	private final SecureRandom random = new SecureRandom();

	public String encrypt(String input, Key key) {
		try {
			byte[] plain = input.getBytes(StandardCharsets.UTF_8);
			if (key instanceof SecretKey) {
				byte[] iv = new byte[IV_LENGTH];
				random.nextBytes(iv);
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				byte[] enc = c.doFinal(plain);
				byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
				System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
				return AES + fromHex(out);
			}
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return RSA + fromHex(c.doFinal(plain));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt", e);
		}
	}

	public String decrypt(String input, Key key) {
		try {
			if (input.regionMatches(true, 0, AES, 0, AES.length())) {
				byte[] in = toHex(input.substring(AES.length()));
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
				return new String(c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
			}
			if (input.regionMatches(true, 0, RSA, 0, RSA.length())) {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.DECRYPT_MODE, key);
				return new String(c.doFinal(toHex(input.substring(RSA.length()))), StandardCharsets.UTF_8);
			}
			throw new IllegalArgumentException("Not encrypted: no {AES} or {RSA} prefix");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot decrypt", e);
		}
	}

	public boolean isEncrypted(String input) {
		return input != null && (input.regionMatches(true, 0, AES, 0, AES.length()) || input.regionMatches(true, 0, RSA, 0, RSA.length()));
	}

	public String messageDigest(String algorithm, String value) {
		try {
			return fromHex(MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot digest with " + algorithm, e);
		}
	}

	public byte[] toHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd length hex text");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public String fromHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public SecurityKeys generateSecretKey(String algorithm, byte[] seed) {
		try {
			byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
			return new SecurityKeys(new SecretKeySpec(k, algorithm));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot derive key", e);
		}
	}
}
