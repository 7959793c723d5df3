/*
 * What the SSO server asserted about a validated ticket: the principal, its attributes and the
 * period in which the assertion holds.
 */
package com.ralbevex.wem.sso;

import java.util.Date;
import java.util.Map;

public interface SSOAssertion {

	Object getAttribute(String name);

	Map<String, Object> getAttributes();

	String getIssuer();

	SSOPrincipal getPrincipal();

	Date getValidFromDate();

	Date getValidUntilDate();
}
