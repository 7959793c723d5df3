/*
 * Gets a proxy ticket from the CAS server's proxy endpoint by sending a proxy granting ticket and
 * a target service, then reading the XML reply. If a proxyFailure element has text, that text is
 * logged at debug level and null is returned. Otherwise the text of the proxyTicket element is
 * returned.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation for retrieving a proxy ticket from the CAS 2 Server for a service.
 * 
 */
public final class SitesCas20ProxyRetriever implements ProxyRetriever {
	/** Unique Id for serialization. */
	private static final long serialVersionUID = 5609469568911792L;
	private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.provider");
	/** Path to CAS. */
	private final String casServerUrl;

	/** Encoding to use when processing the request/response. */
	private final String encoding;

	public SitesCas20ProxyRetriever(final String casServerUrl, final String encoding) {
		Utils.assertNotNull(casServerUrl, "casServerUrl cannot be null.");
		this.casServerUrl = casServerUrl;
		this.encoding = encoding;
	}

	public String getProxyTicketIdFor(final String proxyGrantingTicketId, final String targetService) {
		Utils.assertNotNull(proxyGrantingTicketId, "proxyGrantingTicketId cannot be null.");
		Utils.assertNotNull(targetService, "targetService cannot be null.");

    	final URL url = constructUrl(proxyGrantingTicketId, targetService);
    	
		final String response = Utils.getResponseFromServer(url, this.encoding);
		
		final String error = XmlUtils.getTextForElement(response, "proxyFailure");
        
        if (Utils.isNotEmpty(error)) {
            log.debug(error);
            return null;
        }

		final String ticket = XmlUtils.getTextForElement(response, "proxyTicket");
        log.debug("Got proxy ticket");
		return ticket;
	}

	private URL constructUrl(final String proxyGrantingTicketId, final String targetService) {
		try {
			// A '/' is added only when the prefix lacks one. Only targetService is URL-encoded, as
			// UTF-8; the pgt value is appended unchanged.
			return new URL(this.casServerUrl
					+ (this.casServerUrl.endsWith("/") ? "" : "/")
					+ "proxy?pgt=" + proxyGrantingTicketId + "&targetService="
					+ URLEncoder.encode(targetService, "UTF-8"));
		} catch (Exception e) {
			// Any failure while building the URL, such as a malformed prefix, is rethrown as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
