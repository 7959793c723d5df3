/*
 * Settings of an SSO provider and its filters: where the SSO server is, its REST, login and
 * sign-out paths, which URLs are protected, and which ticket features are on.
 */
package com.ralbevex.wem.sso;

import java.util.List;

public interface SSOConfig {

	String getCasUrl();

	String getCasInternalURL();

	String getRestPath();

	String getLoginPath();

	String getSignoutPath();

	String getApplicationProxyCallbackPath();

	boolean isAuthRedirect();

	boolean isGateway();

	boolean isProxyTickets();

	boolean isUseMultiTickets();

	List<String> getProtectedMappingIncludes();

	List<String> getProtectedMappingStatelessIncludes();

	List<String> getProtectedMappingExcludes();
}
