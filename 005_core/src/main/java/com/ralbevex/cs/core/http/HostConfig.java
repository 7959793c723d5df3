/*
 * The host HttpAccess sends to: protocol, host name and port. The proxy, if any, comes from the
 * standard <protocol>.proxyHost and <protocol>.proxyPort system properties.
 */
package com.ralbevex.cs.core.http;

import java.net.URI;

public class HostConfig {
	private final String host;
	private final int port;
	private final String protocol;

	public HostConfig(String host, int port, String protocol) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
	}

	/** Takes scheme, host and port of the URI. */
	public HostConfig(URI uri) {
		this(uri.getHost(), uri.getPort(), uri.getScheme());
	}

	public String getHost() {
		return host;
	}

	/** @return the port, or -1 for the protocol's default */
	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	/** @return the proxy host for the protocol, or null for none */
	public String getProxyHost() {
		String h = System.getProperty(protocol + ".proxyHost");
		return h == null || h.length() == 0 ? null : h;
	}

	/** @return the proxy port for the protocol, or -1 for the default */
	public int getProxyPort() {
		try {
			return Integer.parseInt(System.getProperty(protocol + ".proxyPort"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String toString() {
		return protocol + "://" + host + ":" + port;
	}
}
