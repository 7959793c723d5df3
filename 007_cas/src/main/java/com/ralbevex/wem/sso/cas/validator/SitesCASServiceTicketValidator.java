/*
 * Validates a ticket against a CAS 2.0 server: builds the validation URL from the server prefix,
 * the endpoint suffix, the ticket, the service and the renew flag, fetches the answer, and turns
 * it into an Assertion for the principal it names, with the attributes it releases and, when a
 * proxy granting ticket came back, a principal able to get proxy tickets. Subclasses say which
 * endpoint is used and how each part is read from the answer.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public abstract class SitesCASServiceTicketValidator implements TicketValidator {

	private final String casServerUrlPrefix;

	/**
	 * When true the CAS server accepts only a ticket issued from a fresh login.
	 */
	private boolean renew;

	/**
	 * Encoding of the server's answers; null reads them as UTF-8.
	 */
	private String encoding;

	protected SitesCASServiceTicketValidator(final String casServerUrlPrefix) {
		Utils.assertNotNull(casServerUrlPrefix, "casServerUrlPrefix cannot be null.");
		this.casServerUrlPrefix = casServerUrlPrefix;
	}

	public final void setRenew(final boolean renew) {
		this.renew = renew;
	}

	protected final String getEncoding() {
		return encoding;
	}

	public final void setEncoding(final String encoding) {
		this.encoding = encoding;
	}

	protected abstract String getUrlSuffix();

	protected abstract String retrieveResponseFromServer(URL validationUrl, String ticket);

	protected abstract void customParseResponse(String response, Assertion assertion) throws TicketValidationException;

	protected abstract List<String> parseProxiesFromResponse(String response);

	protected abstract String parseProxyGrantingTicketFromResponse(String response);

	protected abstract String parsePrincipalFromResponse(String response);

	protected abstract String parseAuthenticationFailureFromResponse(String response);

	protected abstract Map<String, Object> extractCustomAttributes(String response);

	public Assertion validate(final String ticket, final String service) throws TicketValidationException {
		final URL validationUrl = constructValidationUrl(ticket, service);
		final String response = retrieveResponseFromServer(validationUrl, ticket);
		if (response == null) {
			throw new TicketValidationException("The CAS server returned no response.");
		}
		final String error = parseAuthenticationFailureFromResponse(response);
		if (Utils.isNotBlank(error)) {
			throw new TicketValidationException(error);
		}
		final String principal = parsePrincipalFromResponse(response);
		if (Utils.isBlank(principal)) {
			throw new TicketValidationException("No principal was found in the response from the CAS server.");
		}
		final Map<String, Object> attributes = extractCustomAttributes(response);
		final String proxyGrantingTicket = parseProxyGrantingTicketFromResponse(response);
		final AttributePrincipal attributePrincipal = new AttributePrincipalImpl(principal, attributes,
				proxyGrantingTicket, new SitesCas20ProxyRetriever(casServerUrlPrefix, encoding));
		final Assertion assertion = new Assertion(attributePrincipal, attributes);
		customParseResponse(response, assertion);
		return assertion;
	}

	private URL constructValidationUrl(final String ticket, final String service) throws TicketValidationException {
		try {
			return new URL(casServerUrlPrefix + (casServerUrlPrefix.endsWith("/") ? "" : "/") + getUrlSuffix()
					+ "?ticket=" + URLEncoder.encode(ticket, "UTF-8")
					+ "&service=" + URLEncoder.encode(service, "UTF-8")
					+ (renew ? "&renew=true" : ""));
		} catch (MalformedURLException | UnsupportedEncodingException e) {
			throw new TicketValidationException(e);
		}
	}
}
