/*
 * A client's session with an SSO provider: obtains service tickets and multi-tickets for a user
 * and gives them up again.
 */
package com.ralbevex.wem.sso;

public class SSOSession {

	private final SSOProvider provider;

	public SSOSession(SSOProvider provider) {
		this.provider = provider;
	}

	public String getTicket(String service, String username, String password) throws SSOException {
		return provider.getTicket(service, username, password);
	}

	public String getMultiTicket(String username, String password) throws SSOException {
		return provider.getMultiTicket(username, password);
	}

	public void invalidate(String ticket, String service) throws SSOException {
		provider.invalidate(ticket, service);
	}

	public boolean isProxyTickets() throws SSOException {
		return provider.isProxyTickets();
	}
}
