/*
 * The host HttpAccess sends to: protocol, host name and port, and the proxy to go through, if
 * any.
 */
package com.ralbevex.cs.core.http;

import java.net.URI;

public class HostConfig {
	private final String host;
	private final int port;
	private final String protocol;
	private final String proxyHost;
	private final int proxyPort;

	public HostConfig(String host, int port, String protocol) {
		this(host, port, protocol, null, -1);
	}

	public HostConfig(String host, int port, String protocol, String proxyHost, int proxyPort) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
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

	/** @return the proxy host, or null for none */
	public String getProxyHost() {
		return proxyHost;
	}

	/** @return the proxy port, or -1 for the default */
	public int getProxyPort() {
		return proxyPort;
	}

	@Override
	public String toString() {
		return protocol + "://" + host + ":" + port;
	}
}
