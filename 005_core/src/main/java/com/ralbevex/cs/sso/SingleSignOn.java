/*
 * A single sign-on validator, named by the cs.ssovalidator property: tells whether the current
 * request belongs to a user already signed on elsewhere.
 */
package com.ralbevex.cs.sso;

import java.util.Map;

public interface SingleSignOn {
	/**
	 * @param in request values the validator may use
	 * @param out receives "username" and "currentUser" of the signed-on user
	 * @return true when a user is signed on
	 */
	boolean validateLogin(Map<String, String> in, Map<String, String> out);
}
