/*
 * Application hook called by the SSO filters: on a login with its ticket and session, on a logout
 * request for a ticket, and to check whether a ticket is still acceptable.
 */
package com.ralbevex.wem.sso;

import javax.servlet.http.HttpSession;

public interface SSOHandler {

	void handleLogin(String ticket, HttpSession session);

	void handleLogout(String ticket);

	boolean isValid(String object);
}
