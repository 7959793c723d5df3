/*
 * Entry point to single sign-on for code that calls other services: opens an SSOSession on the
 * provider configured as "ssoprovider" in SSOConfig.xml. A session for a remote instance (a
 * publishing target or remote REST endpoint) asks the same provider for tickets, the remote
 * instance validating them against the SSO server they share.
 */
package com.ralbevex.wem.sso;

public final class SSO {

	public static final String PROVIDER_BEAN = "ssoprovider";

	private SSO() {
	}

	public static SSOSession getSSOSession() throws SSOException {
		try {
			return new SSOSession((SSOProvider) DynamicInjector.instance().get(PROVIDER_BEAN));
		} catch (RuntimeException ex) {
			throw new SSOException("SSO provider is not configured in " + DynamicInjector.CONFIG_FILE, ex);
		}
	}

	public static SSOSession getSSOSession(String remoteUrl) throws SSOException {
		return getSSOSession();
	}
}
