/*
 * A user's name and password, handed to an SSOProvider to obtain a ticket on that user's behalf.
 */
package com.ralbevex.wem.sso;

public class SSOUsernamePassword {

	private final String username;
	private final char[] password;

	public SSOUsernamePassword(String username, char[] password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public char[] getPassword() {
		return password;
	}
}
