/*
 * Helpers of the CAS client: string tests, argument checks, reading a request parameter from the
 * query string only, fetching a CAS server response over HTTP, and answering the CAS server's
 * proxy-callback request.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Utils {

	private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.provider");

	private static final String PARAM_PROXY_GRANTING_TICKET_IOU = "pgtIou";
	private static final String PARAM_PROXY_GRANTING_TICKET = "pgtId";

	private Utils() {
	}

	public static boolean isNotEmpty(final String string) {
		return string != null && string.length() > 0;
	}

	public static boolean isBlank(final String string) {
		return string == null || string.trim().length() == 0;
	}

	public static boolean isNotBlank(final String string) {
		return !isBlank(string);
	}

	/**
	 * @throws IllegalArgumentException with the message when the object is null.
	 */
	public static void assertNotNull(final Object object, final String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Reads a parameter only when the query string names it, so the body of a POST (such as a CAS
	 * logout request) is not consumed by the lookup.
	 */
	public static String safeGetParameter(final HttpServletRequest request, final String parameter) {
		final String query = request.getQueryString();
		if (query == null || !query.contains(parameter)) {
			return null;
		}
		return request.getParameter(parameter);
	}

	/**
	 * The body of the answer to a GET of the URL, decoded with the encoding (UTF-8 when null), or
	 * null when the server cannot be read.
	 */
	public static String getResponseFromServer(final URL url, final String encoding) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			try (InputStream in = connection.getInputStream()) {
				final byte[] body = in.readAllBytes();
				return encoding == null ? new String(body, StandardCharsets.UTF_8) : new String(body, encoding);
			}
		} catch (final IOException e) {
			log.error("Unable to read response from CAS server " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Stores the proxy granting ticket the CAS server sends to the callback URL under its IOU and
	 * acknowledges it.
	 */
	public static void readAndRespondToProxyReceptorRequest(final HttpServletRequest request,
			final HttpServletResponse response, final ProxyGrantingTicketStorage proxyGrantingTicketStorage)
			throws IOException {
		final String proxyGrantingTicketIou = request.getParameter(PARAM_PROXY_GRANTING_TICKET_IOU);
		final String proxyGrantingTicket = request.getParameter(PARAM_PROXY_GRANTING_TICKET);
		if (isBlank(proxyGrantingTicket) || isBlank(proxyGrantingTicketIou)) {
			response.getWriter().write("");
			return;
		}
		proxyGrantingTicketStorage.save(proxyGrantingTicketIou, proxyGrantingTicket);
		response.getWriter().write("<?xml version=\"1.0\"?>");
		response.getWriter().write("<casClient:proxySuccess xmlns:casClient=\"http://www.yale.edu/tp/casClient\" />");
	}
}
