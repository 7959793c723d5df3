/*
 * Obtains CAS tickets and builds and applies ticket validators for the sign-on layer. For a user
 * with a password, getTGT posts the credentials to the REST endpoint under casInternalUrl and
 * takes the granting ticket from the Location header. getST then exchanges it for a ticket whose
 * text is the response body. For a request already signed on, tickets come from the assertion in
 * SSOAssertionHolder instead. Every validator getter wraps a ProxySitesCASTicketValidator that
 * validate unwraps, after stripping the "multi-" prefix getST adds for the "*" service. setConfig
 * must run before any method that reads config.
 */
package com.ralbevex.wem.sso.cas;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.wem.sso.SSOAssertion;
import com.ralbevex.wem.sso.SSOAssertionHolder;
import com.ralbevex.wem.sso.SSOConfig;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOHTTPException;
import com.ralbevex.wem.sso.SSOProvider;
import com.ralbevex.wem.sso.SSOUsernamePassword;
import com.ralbevex.wem.sso.SSOValidator;
import com.ralbevex.wem.sso.cas.conf.CASConfig;
import com.ralbevex.wem.sso.cas.validator.Assertion;
import com.ralbevex.wem.sso.cas.validator.ProxySitesCASTicketValidator;
import com.ralbevex.wem.sso.cas.validator.TicketValidationException;
import com.ralbevex.wem.sso.cas.validator.TicketValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSO CAS provider
 */
public class CASProvider implements SSOProvider {

	private Log log = LogFactory
			.getLog("oracle.wcsites.wem.sso.cas.provider");

	/**
	 * Query parameter that carries the callback URL on the sign-out URL.
	 */
	private static final String CALLBACK_PARAM = "url";

	/**
	 * Default socket timeout in milliseconds, 60 seconds, used while socketTimeout is negative.
	 */
	private static final int SOCKET_TIMEOUT = 60000;
	private SSOConfig config;
	/**
	 * -1 marks the value as unset, so getSocketTimeout falls back to SOCKET_TIMEOUT;
	 * setSocketTimeout with 0 or more overrides it.
	 */
	private int socketTimeout = -1;

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	private int getSocketTimeout() {
		return (socketTimeout < 0 ? SOCKET_TIMEOUT : socketTimeout);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getConfig()
	 */
	@Override
	public SSOConfig getConfig() {
		return config;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#setConfig(com.ralbevex.wem.sso.SSOConfig)
	 */
	@Override
	public void setConfig(SSOConfig config) {
		// A config that is not a CASConfig fails here with ClassCastException, before any ticket
		// method runs.
		this.config = (CASConfig) config;
	}	
	
	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getSignoutUrl()
	 */
	@Override
	public String getSignoutUrl() throws SSOException {
		if (null == config.getCasUrl())
			throw new SSOException("casUrl is a required parameter");

		// No separator is added or removed, so a casUrl of "X" and a signoutPath of "/logout" give
		// "X/logout".
		return config.getCasUrl() + config.getSignoutPath();
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getSignoutUrl(java.lang.String)
	 */
	@Override
	public String getSignoutUrl(String callbackUrl) throws SSOException {
		if (null == config.getCasUrl())
			throw new SSOException("casUrl is a required parameter");

		try {
			// The callback is URL-encoded as UTF-8, so a callback of a?b=1 is appended as
			// url=a%3Fb%3D1; a null callback throws NullPointerException from URLEncoder.
			return config.getCasUrl() + config.getSignoutPath() + "?"
					+ CALLBACK_PARAM + "="
					+ java.net.URLEncoder.encode(callbackUrl, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SSOException("Failed to construct sign out URL, "
					+ ex.getMessage(), ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getAssertion()
	 */
	@Override
	public SSOAssertion getAssertion() throws SSOException {
		if (log.isTraceEnabled())
			log.trace("getAssertion()");

		SSOAssertion ssoAssertion = null;
		// The cast requires the held object to be a CAS Assertion; when nothing is held the method
		// returns null instead of throwing.
		final Assertion assertion = (Assertion) SSOAssertionHolder.get();
		if (null != assertion) {
			if (log.isTraceEnabled())
				log.trace("assertion NOT null");
			// The adapter constructor throws SSOException when the principal lacks a non-blank
			// distinguishedName or displayName attribute.
			ssoAssertion = new SSOAssertionCASAdapter(assertion);
		}

		return ssoAssertion;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getTicket(java.lang.String)
	 */
	@Override
	public String getTicket(String service) throws SSOException {
		if (log.isTraceEnabled())
			log.trace("getTicket()");

		final Assertion assertion = (Assertion) SSOAssertionHolder.get();
		if (null == assertion)
			throw new SSOException(
					"Assertion is null, SSO filter must be enabled.");

		// The proxy ticket is requested through the principal of the held assertion for the given
		// service; a null answer becomes an SSOException.
		final String ticket = assertion.getPrincipal()
				.getProxyTicketFor(service);

		if (null == ticket) {
			throw new SSOException("Failed to get a proxy ticket");
		}

		if (log.isDebugEnabled())
			log.debug("Ticket [" + ticket + "] was generated");

		return ticket;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getMultiTicket()
	 */
	@Override
	public String getMultiTicket() throws SSOException {
		if (log.isTraceEnabled())
			log.trace("getMultiTicket()");
		if (!config.isUseMultiTickets())
			throw new SSOException("Multi tickets support is turned off");
		final Assertion assertion = (Assertion) SSOAssertionHolder.get();
		if (log.isTraceEnabled())
			log.trace("getMultiTicket(): assertion " + assertion);
		if (null == assertion)
			throw new SSOException(
					"Assertion is null, SSO filter must be enabled.");

		// The multi ticket is read from the principal's "multiticket" attribute, not requested
		// from CAS; a non-String value there fails the cast.
		final String multiticket = (String) assertion.getPrincipal()
				.getAttributes().get("multiticket");
		
		log.trace("getMultiTicket()" + multiticket);
		if (null == multiticket)
			throw new SSOException("No multiticket is present in the request");

		return multiticket;
	}

	/**
	 * Alternative way for REST if you have the user username and password
	 * 
	 * @param service target service
	 * @return proxy ticket
	 * @throws SSOException
	 */
	@Override
	public String getTicket(String service, SSOUsernamePassword credential)
			throws SSOException {
		try {
			// Two round trips: getTGT trades the credentials for a granting ticket, then getST
			// trades that for a service ticket. IOException and SSOHTTPException are wrapped in
			// SSOException, and any other SSOException passes through.
			return getST(getTGT(credential.getUsername(),
					credential.getPassword()), service);
		} catch (IOException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire ticket", ex);
			throw new SSOException("Failed to acquire ticket", ex);

		} catch (SSOHTTPException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire ticket", ex);
			throw new SSOException("Failed to acquire ticket", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getTicket(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getTicket(String service, String username, String password)
			throws SSOException {
		try {
			// The password becomes a char array so this overload shares getTGT with the credential
			// overload.
			return getST(getTGT(username, (password != null ? password.toCharArray() : null)), service);
		} catch (IOException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire ticket", ex);
			throw new SSOException("Failed to acquire ticket", ex);

		} catch (SSOHTTPException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire ticket", ex);
			throw new SSOException("Failed to acquire ticket", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getMultiTicket(java.lang.String, java.lang.String)
	 */
	@Override
	public String getMultiTicket(String username, String password)
			throws SSOException {
		if (!config.isUseMultiTickets())
			throw new SSOException("Multi tickets support is turned off");
		try {
			// The service "*" requests a multi ticket, and getST then prefixes the returned ticket
			// with "multi-".
			return getST(getTGT(username, (password != null ? password.toCharArray() : null)), "*");
		} catch (IOException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire multi ticket", ex);
			throw new SSOException("Failed to acquire multi ticket, "
					+ ex.getMessage());
		} catch (SSOHTTPException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire multi ticket", ex);
			throw new SSOException("Failed to acquire multi ticket", ex);
		}
	}

	/**
	 * Alternative way for REST if you have the user username and password
	 * 
	 * @return multi proxy ticket
	 * @throws SSOException
	 */
	@Override
	public String getMultiTicket(SSOUsernamePassword credential)
			throws SSOException {
		// The flag is checked before any network call, so with multi tickets off no request
		// reaches CAS.
		if (!config.isUseMultiTickets())
			throw new SSOException("Multi tickets support is turned off");
		try {
			return getST(getTGT(credential.getUsername(),
					credential.getPassword()), "*");
		} catch (IOException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire multi ticket", ex);
			throw new SSOException("Failed to acquire multi ticket, "
					+ ex.getMessage());
		} catch (SSOHTTPException ex) {
			if (log.isDebugEnabled())
				log.debug("Failed to acquire multi ticket", ex);
			throw new SSOException("Failed to acquire multi ticket", ex);
		}
	}
	
	@Override
	public boolean isUseMultiTickets() throws SSOException {
		return config.isUseMultiTickets();
	}
	
	@Override
	public boolean isProxyTickets() throws SSOException {
		return config.isProxyTickets();
	}

	/**
	 * Returns the last path segment of the Location header from a 200 or 201 answer. Any exception
	 * in the first attempt leads to exactly one repeat of the same request. The repeat logs
	 * URISyntaxException and HttpAccessException rather than throwing, so respCode keeps its last
	 * value, 0 if no answer came, and the check after the finally block throws SSOHTTPException.
	 */
	private String getTGT(String username, char[] password) throws IOException, SSOException, SSOHTTPException {

		if (log.isTraceEnabled())
			log.trace("getTGT()");

		if (null == this.config.getCasInternalURL())
			throw new SSOException("casInternalUrl is a required parameter");

		// Both fields are URL-encoded as UTF-8; data keeps only the username part so the trace log
		// can print it without the password.
		final String data = "username="
				+ URLEncoder.encode(username, "UTF-8") + "&password=";
		final String content = data +URLEncoder.encode(String.valueOf(password), "UTF-8");
		// casInternalUrl and restPath are joined with no separator added, so restPath must begin
		// with "/" unless casInternalUrl ends with one.
		final String urlStr = this.config.getCasInternalURL() + this.config.getRestPath() + "/tickets";
		// A malformed URL throws MalformedURLException, an IOException, here before the try, so it
		// is never retried.
		final URL url = new URL(urlStr);
		int respCode = 0;
		String location = null;

		Response postResponse = null;
		HttpAccess access = null;
		Map<String, List<String>> headerFields = null;
		try {
			URI uri = url.toURI();
			// This local HostConfig named config shadows the config field only inside the block.
			HostConfig config = new HostConfig(uri);
			access = new HttpAccess(config);
			
			final Post postReq = new Post();
			postReq.setUrl(uri.toString());
			postReq.setHeader("User-Agent", "Apache-HttpClient");
			postReq.setHeader("Content-Type", "application/x-www-form-urlencoded");

			// The body is held in memory as UTF-8 bytes of the form string.
			final InputStream is = new ByteArrayInputStream(content.toString().getBytes(Charset.forName("UTF-8")));
			postReq.setBodyContent(is);

			log.info(postReq);
			postResponse = access.execute(postReq);

			if (log.isTraceEnabled()) {
				log.trace("[CASProvider:getTGT()] Sending content:" + data
						+ "<undisclosed password> to url:" + url);
			}
			respCode = postResponse.getStatusCode();
			if (log.isTraceEnabled())
				log.trace("Connection response is:" + respCode);
			headerFields = postResponse.getResponseHeaders();
			// Only a 200 or 201 reads Location, and only its first value; a missing header leaves
			// location null.
			if (HttpURLConnection.HTTP_OK == respCode || HttpURLConnection.HTTP_CREATED == respCode)
				location = (headerFields.get("Location") != null ? headerFields.get("Location").get(0) : null); 
			if (HttpURLConnection.HTTP_BAD_REQUEST == respCode) {
				new IOException("Filed to obtain the ticket retry");
			}
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn("Failed to obtain a ticket due to an IO excetion. Retrying.");
			// try the call again
			try {
				URI uri = url.toURI();
				HostConfig config = new HostConfig(uri);
				access = new HttpAccess(config);
				
				// A fresh Post and body stream are built, since the first attempt may already have
				// consumed its stream.
				final Post postReq = new Post();
				postReq.setUrl(uri.toString());
				postReq.setHeader("User-Agent", "Apache-HttpClient");
				postReq.setHeader("Content-Type", "application/x-www-form-urlencoded");

				final InputStream is = new ByteArrayInputStream(content.toString().getBytes(Charset.forName("UTF-8")));
				postReq.setBodyContent(is);

				log.info(postReq);
				postResponse = access.execute(postReq);

				if (log.isTraceEnabled()) {
					log.trace("[CASProvider:getTGT()] RE-Sending content:" + data
							+ "<undisclosed password> to url:" + url);
				}
				respCode = postResponse.getStatusCode();
				if (log.isTraceEnabled())
					log.trace("Connection response is:" + respCode);
				headerFields = postResponse.getResponseHeaders();
				if (HttpURLConnection.HTTP_OK == respCode || HttpURLConnection.HTTP_CREATED == respCode)
					location = (headerFields.get("Location") != null ? headerFields.get("Location").get(0) : null); 
			} catch (URISyntaxException ex) {
				log.error("Error getting tgt ", ex);
			} catch (HttpAccessException ex) {
				log.error("Error getting tgt ", ex);
			}
		} finally {
			// Closes the response and access left by the last attempt that got that far.
			if (postResponse != null) {
				postResponse.close();
			}
			if (access != null) {
				access.close();
			}
		}

		// Checked after closing, so any status other than 200 or 201, or 0 when no answer arrived,
		// becomes SSOHTTPException carrying that code.
		if (HttpURLConnection.HTTP_OK != respCode
				&& HttpURLConnection.HTTP_CREATED != respCode)
			throw new SSOHTTPException(respCode, "Failed to acquire TGT");

		if (null == location)
			throw new SSOException("No Location header recieved");

		// Example: a Location ending in /tickets/TGT-1-abc yields TGT-1-abc; a Location with no
		// slash or ending in a slash is rejected.
		final int idx = location.lastIndexOf('/');

		if (-1 == idx || location.length() - 1 == idx)
			throw new SSOException("Invalid Location header recieved, "
					+ location);

		final String tgt = location.substring(idx + 1);

		if (log.isTraceEnabled())
			log.trace("TGT [" + tgt + "] was generated");
		return tgt;
	}

	/**
	 * Posts the service form-encoded to casInternalUrl, restPath and /tickets/ followed by the
	 * granting ticket, and returns the response body as the ticket.
	 */
	private String getST(String tgt, String service) throws IOException, SSOException, SSOHTTPException {

		if (log.isTraceEnabled())
			log.trace("getST()");

		if (null == this.config.getCasInternalURL())
			throw new SSOException("casInternalUrl is a required parameter");

		// A null service throws NullPointerException from URLEncoder before any request is sent.
		final String content = "service="
				+ URLEncoder.encode(service, "UTF-8");
		final String urlStr = this.config.getCasInternalURL() + this.config.getRestPath() + "/tickets/" + tgt;

		Response postResponse = null;
		HttpAccess access = null;

		String ticket = "";
		int status = HttpURLConnection.HTTP_OK;
		try {
			URL url = new URL(urlStr);
			URI uri = url.toURI();
			HostConfig config = new HostConfig(uri);
			access = new HttpAccess(config);
			
			final Post postReq = new Post();
			postReq.setUrl(uri.toString());
			postReq.setHeader("User-Agent", "Apache-HttpClient");
			postReq.setHeader("Content-Type", "application/x-www-form-urlencoded");

			final InputStream is = new ByteArrayInputStream(content.toString().getBytes(Charset.forName("UTF-8")));
			postReq.setBodyContent(is);

			log.info(postReq);
			postResponse = access.execute(postReq);
			
			status = postResponse.getStatusCode();
			ticket = postResponse.getResponseBodyAsString();
		} catch (URISyntaxException|HttpAccessException cause) {
			if (access != null) {
				throw new SSOHTTPException(status, cause);
			}
			throw new IOException(cause);
		} finally {
			if (postResponse != null) {
				postResponse.close();
			}
			if (access != null) {
				access.close();
			}
		}

		if (log.isTraceEnabled())
			log.trace("ST [" + ticket + "] was generated");

		// Example: for service "*" a body of ST-5 becomes multi-ST-5; validate strips the prefix
		// again before the ticket reaches CAS.
		if (service.equals("*"))
			ticket = "multi-" + ticket;

		return ticket;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getProxyTicketValidator(javax.servlet.http.HttpServletRequest, java.lang.Object)
	 */
	@Override
	public SSOValidator getProxyTicketValidator(
			HttpServletRequest request, Object pgt) throws SSOException {
		// Builds the same validator as getTicketValidator: pointed at casInternalUrl with renew
		// off.
		if (null == config.getCasInternalURL())
			throw new SSOException("casInternalUrl is a required parameter");

		final String baseUrl = request.getScheme() + "://"
				+ request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
		final ProxySitesCASTicketValidator ticketValidator = new ProxySitesCASTicketValidator(
				config.getCasInternalURL());
		ticketValidator.setRenew(false);
		return new SSOValidator(ticketValidator);
	}


	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getTicketValidator()
	 */
	@Override
	public SSOValidator getTicketValidator() throws SSOException {
		if (null == config.getCasInternalURL())
			throw new SSOException("casInternalUrl is a required parameter");

		final ProxySitesCASTicketValidator ticketValidator = new ProxySitesCASTicketValidator(
				config.getCasInternalURL());
		ticketValidator.setRenew(false);
		return new SSOValidator(ticketValidator);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getMultiticketValidator()
	 */
	@Override
	public SSOValidator getMultiticketValidator() throws SSOException {
		if (null == config.getCasInternalURL())
			throw new SSOException("casInternalUrl is a required parameter");

		// Multi tickets use the same validator type, since validate removes their prefix before
		// calling it.
		final ProxySitesCASTicketValidator ticketValidator = new ProxySitesCASTicketValidator(
				config.getCasInternalURL());
		ticketValidator.setRenew(false);
		return new SSOValidator(ticketValidator);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#validate(com.ralbevex.wem.sso.SSOValidator, java.lang.String, java.lang.String)
	 */
	@Override
	public SSOAssertion validate(final SSOValidator validator,
			final String ticket, final String service) throws SSOException {
		String casTicket = ticket;
		// Example: multi-ST-5 becomes ST-5 by cutting after the first hyphen; tickets without the
		// prefix reach the validator unchanged.
		if (ticket.startsWith("multi-"))
			casTicket = ticket.substring(ticket.indexOf("-") + 1);
		// The custom validator must be the TicketValidator placed there by one of the validator
		// getters of this class, or the cast fails.
		final TicketValidator casValidator = (TicketValidator) validator
				.getCustomValidator();
		final SSOAssertion ssoAssertion;
		try {
			final Assertion casAssertion = casValidator.validate(casTicket,
					service);
			ssoAssertion = new SSOAssertionCASAdapter(casAssertion);
		} catch (TicketValidationException e) {
			// Validation failures are rethrown as SSOException with the CAS exception as cause.
			throw new SSOException(e);
		}
		return ssoAssertion;
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#validateAssertion
	 */

	@Override
	public boolean validateAssertion(SSOAssertion ssoAssertion)
		throws SSOException {
		// An assertion is accepted until its validity period has ended
		if (null == ssoAssertion)
			return true;
		// A null until-date never expires an assertion; example: an until-date one second in the
		// past returns false, one in the future returns true.
		final Date validUntil = ssoAssertion.getValidUntilDate();
		if (null != validUntil && validUntil.before(new Date())) {
			if (log.isDebugEnabled())
				log.debug("Assertion expired at " + validUntil);
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#invalidate
	 */
	@Override
	public void invalidate(String ticket, String service)
			throws SSOException {

	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getTicket(java.lang.String, java.lang.String[])
	 */
	@Override
	public String getTicket(String service, String[] tokens) throws SSOException {
		// The tokens are read as username then password; any other count is rejected before a
		// network call.
		if (tokens.length!=2) {
			throw new SSOException("Wrong number of token arguments for getTicket");
		}
		return getTicket(service,tokens[0],tokens[1]);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOProvider#getMultiTicket(java.lang.String[])
	 */
	@Override
	public String getMultiTicket(String[] authTokens) throws SSOException {
		// Same two-token layout as getTicket with a token array, with the "*" service added by
		// getMultiTicket.
		if (authTokens.length!=2) {
			throw new SSOException("Wrong number of token arguments for getMultiTicket");
		}
		return getMultiTicket(authTokens[0],authTokens[1]);
	}	

	@Override
	public String getProviderType() {
		// Fixed identifier of this provider among SSO provider types.
		return "cas";
	}
}
