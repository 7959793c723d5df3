/*
 * Validates CAS tickets against the server's proxyValidate endpoint, so proxy tickets are accepted
 * as well as service tickets. The superclass supplies the validation flow, and this class supplies
 * the parts specific to this endpoint: the URL suffix, how the response is fetched, and how the
 * user, proxy list, proxy granting ticket and failure text are read from the XML. The callback URL
 * is only stored here and exposed through a protected getter. A nested SAX handler can gather the
 * children of an attributes element into a map.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CAS 2.0-compliant ticket validator that can handle <code>proxy</code> tickets.
 * 
 */
public class ProxySitesCASTicketValidator extends SitesCASServiceTicketValidator {

    private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.provider");
    /**
     * The URL to send to the CAS service as the URL that will process proxy
     * callbacks.
     * <p>
     * Corresponds to the pgtUrl parameter in the CAS specification.
     * </p>
     */
    private String proxyCallbackUrl;

    /**
     * @param proxyCallbackUrl The proxyCallbackUrl to set.
     */
    public final void setProxyCallbackUrl(final String proxyCallbackUrl) {
        this.proxyCallbackUrl = proxyCallbackUrl;
    }

    /**
     * @return Returns the proxyCallbackUrl.
     */
    protected final String getProxyCallbackUrl() {
        return this.proxyCallbackUrl;
    }

    /**
     * Constructs an instance of the CAS 2.0 Service Ticket Validator with the supplied CAS server URL prefix.
     * 
     * @param casServerUrlPrefix the CAS Server URL prefix
     */
    public ProxySitesCASTicketValidator(final String casServerUrlPrefix) {
        super(casServerUrlPrefix);
    }

    /**
     * @return the proxyValidate endpoint suffix.
     */
    protected String getUrlSuffix() {
        return "proxyValidate";
    }

    protected String retrieveResponseFromServer(final URL validationUrl, final String ticket) {
        // Only the URL and the encoding from the superclass are used; the ticket argument is
        // ignored.
        return Utils.getResponseFromServer(validationUrl, getEncoding());
    }

    /**
     * Left empty, so nothing is read from the response beyond what the parse methods below
     * extract.
     */
    protected void customParseResponse(String response, Assertion assertion) throws TicketValidationException {
    }


    protected List<String> parseProxiesFromResponse(final String response) {
        // Returns the text of every proxy element, in document order.
        return XmlUtils.getTextForElements(response, "proxy");
    }

    protected String parseProxyGrantingTicketFromResponse(final String response) {
        return XmlUtils.getTextForElement(response, "proxyGrantingTicket");
    }

    protected String parsePrincipalFromResponse(final String response) {
        return XmlUtils.getTextForElement(response, "user");
    }

    protected String parseAuthenticationFailureFromResponse(final String response) {
        return XmlUtils.getTextForElement(response, "authenticationFailure");
    }

    protected Map<String, Object> extractCustomAttributes(final String response) {
        final CustomAttributeHandler handler = new CustomAttributeHandler();
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches on localName, which needs a namespace-aware parser.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(response)), handler);
            return handler.getAttributes();
        } catch (final Exception e) {
            log.error("Unable to read attributes from CAS response", e);
            return new HashMap<String, Object>();
        }
    }
    
    /**
     * Turns an attributes element into a map from child element name to text. For example,
     * <attributes><role>a</role><role>b</role><mail>m</mail></attributes> gives {role=[a, b],
     * mail=m}.
     */
    private class CustomAttributeHandler extends DefaultHandler {

    	private Map<String, Object> attributes;
    	private boolean foundAttributes;
    	private String currentAttribute;
    	private StringBuilder value;
    	
		@Override
		public void startDocument() throws SAXException {
			// A new map for each document keeps a reused handler from carrying over earlier
			// attributes.
			attributes = new HashMap<String, Object>();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attributes) throws SAXException {
			 // Matches on localName, which SAX fills in only when the parser is namespace-aware.
			 // Each child element inside attributes starts a fresh value buffer.
			 if ("attributes".equals(localName)) {
				 foundAttributes = true;
			 } else if (foundAttributes) {
				 value = new StringBuilder();
				 currentAttribute = localName; 
			 }
		}

		@Override
		public void characters(char[] chars, int start, int length)
				throws SAXException {
			if (currentAttribute != null) {
				// Text can arrive in several chunks, so it is appended until the element ends.
				value.append(chars, start, length);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ("attributes".equals(localName)) {
				foundAttributes = false;
				currentAttribute = null;
			} else if (foundAttributes){
				// The first value is stored as a plain String. A second value with the same name
				// replaces it with a LinkedList holding both, and any later values are appended to
				// that list.
				Object o = attributes.get(currentAttribute);
				if (o == null) {
					attributes.put(currentAttribute, value.toString());
				} else {
					 List<Object> items;
					if (o instanceof List) {
						items = (List<Object>)o;
					} else {
						items = new LinkedList<Object>();
						items.add(o);
						attributes.put(currentAttribute, items);
					}
					items.add(value.toString());
				}
			}
		}

		public Map<String, Object> getAttributes() {
			return attributes;
		}
    }
    
}
