/*
 * The user an SSO assertion was made for, with the attributes the SSO server released.
 */
package com.ralbevex.wem.sso;

import java.util.Map;

public interface SSOPrincipal {

	String getName();

	Object getAttribute(String name);

	Map<String, Object> getAttributes();

	String getDN();

	String getDisplayName();

	String getEmail();
}
