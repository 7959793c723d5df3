/*
 * CredentialStorage in a properties file: for each user key the user name and the password,
 * both encrypted with the general key.
 */
package com.ralbevex.security.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

class FileCredentialStorage implements CredentialStorage {
	private final Path file;
	private final SecurityCrypto crypto;
	private final SecurityKeys keys;

	FileCredentialStorage(Path file, SecurityCrypto crypto, SecurityKeys keys) {
		this.file = file;
		this.crypto = crypto;
		this.keys = keys;
	}

	/** The properties of the file; none when it does not exist. */
	static Properties load(Path file) throws IOException {
		Properties p = new Properties();
		if (Files.exists(file)) {
			InputStream in = Files.newInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	public synchronized boolean saveCredentials(String userKey, String userName, char[] password) {
		try {
			Properties p = load(file);
			p.setProperty(userKey + ".user", crypto.encrypt(userName, keys.getPrivateKey()));
			p.setProperty(userKey + ".password", crypto.encrypt(new String(password), keys.getPrivateKey()));
			OutputStream out = Files.newOutputStream(file);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private String _get(String name) {
		try {
			String v = load(file).getProperty(name);
			return v == null ? null : crypto.decrypt(v, keys.getPrivateKey());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	public String getUserName(String userKey) {
		return _get(userKey + ".user");
	}

	public char[] getPassword(String userKey) {
		String v = _get(userKey + ".password");
		return v == null ? null : v.toCharArray();
	}
}
