/*
 * The installation's keys and the security services built on them. The keys (a general AES key,
 * a password AES key and a token key) live in the file sites.keys in the directory of the
 * sites.config system property (or the working directory); the file is made with new random keys
 * when absent, readable by its owner only. Servers that exchange encrypted data (publishing,
 * CSRF tokens) must share this file.
 */
package com.ralbevex.security.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

public final class SecurityBasis {
	static final String KEY_FILE = "sites.keys";
	private static SecurityBasis instance;

	private final Path dir;
	private final SecurityCrypto crypto = new JavaSecurityCrypto();
	private final SecurityKeys generalKeys;
	private final SecurityKeys passwordKeys;
	private final SecurityToken token;
	private CredentialStorage credentialStorage;

	private SecurityBasis(Path dir) throws IOException {
		this.dir = dir;
		Properties p = _loadKeys(dir.resolve(KEY_FILE));
		generalKeys = new SecurityKeys(new SecretKeySpec(crypto.toHex(p.getProperty("general")), "AES"));
		passwordKeys = new SecurityKeys(new SecretKeySpec(crypto.toHex(p.getProperty("password")), "AES"));
		token = new HmacSecurityToken(crypto.toHex(p.getProperty("token")));
	}

	public static synchronized SecurityBasis getInstance() {
		if (instance == null) {
			String config = System.getProperty("sites.config");
			try {
				instance = new SecurityBasis(Paths.get(config == null || config.length() == 0 ? "." : config));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read or make the key file " + KEY_FILE, e);
			}
		}
		return instance;
	}

	private Properties _loadKeys(Path file) throws IOException {
		if (Files.exists(file)) {
			return FileCredentialStorage.load(file);
		}
		Properties p = new Properties();
		SecureRandom random = new SecureRandom();
		for (String name : new String[] { "general", "password", "token" }) {
			byte[] k = new byte[name.equals("token") ? 32 : 16];
			random.nextBytes(k);
			p.setProperty(name, crypto.fromHex(k));
		}
		Files.createDirectories(file.toAbsolutePath().getParent());
		OutputStream out = Files.newOutputStream(file);
		try {
			p.store(out, "Keys of this installation; keep secret");
		} finally {
			out.close();
		}
		try {
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException e) {
			// not a POSIX file system; the file keeps the default permissions
		}
		return p;
	}

	public SecurityCrypto getSecurityCrypto() {
		return crypto;
	}

	/** @return the key for data in general (posted payloads, tokens, stored settings) */
	public SecurityKeys getGeneralSecurityKeys() {
		return generalKeys;
	}

	/** @return the key for stored passwords */
	public SecurityKeys getPasswordSecurityKeys() {
		return passwordKeys;
	}

	public SecurityToken getSecurityToken() {
		return token;
	}

	public synchronized CredentialStorage getCredentialStorage() {
		if (credentialStorage == null) {
			credentialStorage = new FileCredentialStorage(dir.resolve("sites.credentials"), crypto, generalKeys);
		}
		return credentialStorage;
	}

	/**
	 * @return true when the "sites" security context is configured (system property
	 *         sites.security.context=sites) rather than the advanced one
	 */
	public boolean isSiteSecurityContext() {
		return "sites".equalsIgnoreCase(System.getProperty("sites.security.context"));
	}

	/** Encrypts an authpassword for posting to another server with the general key. */
	public String encryptAuthpassword(String password) {
		return crypto.isEncrypted(password) ? password : crypto.encrypt(password, generalKeys.getPrivateKey());
	}

	/** @return the plain authpassword; text that is not encrypted is returned as it is */
	public String decryptAuthpassword(String password) {
		return crypto.isEncrypted(password) ? crypto.decrypt(password, generalKeys.getPrivateKey()) : password;
	}
}
