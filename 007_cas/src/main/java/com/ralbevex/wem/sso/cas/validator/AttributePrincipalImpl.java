/*
 * The principal named in a CAS validation response, with its released attributes. When the
 * response carried a proxy granting ticket, proxy tickets for other services are obtained through
 * the ProxyRetriever; without one getProxyTicketFor returns null.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.util.Map;

public class AttributePrincipalImpl implements AttributePrincipal {

	private static final long serialVersionUID = 2383185318532468472L;

	private final String name;
	private final Map<String, Object> attributes;
	private final String proxyGrantingTicket;
	private final ProxyRetriever proxyRetriever;

	public AttributePrincipalImpl(final String name, final Map<String, Object> attributes,
			final String proxyGrantingTicket, final ProxyRetriever proxyRetriever) {
		this.name = name;
		this.attributes = attributes;
		this.proxyGrantingTicket = proxyGrantingTicket;
		this.proxyRetriever = proxyRetriever;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String getProxyTicketFor(final String service) {
		if (proxyGrantingTicket == null) {
			return null;
		}
		return proxyRetriever.getProxyTicketIdFor(proxyGrantingTicket, service);
	}

	@Override
	public String toString() {
		return name;
	}
}
