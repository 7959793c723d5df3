/*
 * Keeps user names and passwords under keys (e.g. the database or LDAP user key).
 */
package com.ralbevex.security.common;

public interface CredentialStorage {
	boolean saveCredentials(String userKey, String userName, char[] password);

	/** @return the user name saved under the key, or null */
	String getUserName(String userKey);

	/** @return the password saved under the key, or null */
	char[] getPassword(String userKey);
}
