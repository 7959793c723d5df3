/*
 * Reads keys from PEM files: a file name is looked up as given, then in the sites.config
 * directory, then on the class path.
 */
package com.ralbevex.security.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

public class SecurityFiles {
	/** Reads a PKCS#8 private key ("-----BEGIN PRIVATE KEY-----"). */
	public PrivateKey getPrivateKeyFromPEM(String algorithm, String location) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(_der(location)));
	}

	/** Reads an X.509 public key ("-----BEGIN PUBLIC KEY-----"). */
	public PublicKey getPublicKeyFromPEM(String algorithm, String location) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(_der(location)));
	}

	private byte[] _der(String location) throws IOException {
		String pem = new String(_read(location), StandardCharsets.US_ASCII);
		StringBuilder b64 = new StringBuilder();
		for (String line : pem.split("\r?\n")) {
			if (!line.startsWith("-----")) {
				b64.append(line.trim());
			}
		}
		return Base64.getDecoder().decode(b64.toString());
	}

	private byte[] _read(String location) throws IOException {
		Path p = Paths.get(location);
		String config = System.getProperty("sites.config");
		if (!Files.exists(p) && config != null) {
			p = Paths.get(config, location);
		}
		if (Files.exists(p)) {
			return Files.readAllBytes(p);
		}
		InputStream in = SecurityFiles.class.getClassLoader().getResourceAsStream(location);
		if (in == null) {
			throw new IOException("Key file " + location + " not found");
		}
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}
}
