/*
 * Runs in front of the main SSO filter, which it obtains from the dependency injector, and lets
 * requests that carry a multiticket parameter through on an assertion it can obtain without a new
 * login. For URLs matching the stateful or stateless protected patterns, a valid multiticket is
 * looked up in the shared MultiTicketStorage; on a hit the assertion is put into the session, if
 * one exists, and into SSOAssertionHolder before the main filter runs. On a miss the filter
 * requests a validation page at csUrl, decodes the assertion from the page body and caches it.
 * Failures either answer 403 or hand the request on to the main filter, depending on the
 * auth-redirect setting. init must run before doFilter, since it builds the matchers, the storage
 * reference and csUrl.
 */
package com.ralbevex.wem.sso.cas.filter;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.wem.sso.DynamicInjector;
import com.ralbevex.wem.sso.SSOAssertionHolder;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOHandler;
import com.ralbevex.wem.sso.cas.SSOAssertionCASAdapter;
import com.ralbevex.wem.sso.cas.cache.MultiTicketStorage;
import com.ralbevex.wem.sso.cas.conf.CASConfig;
import com.ralbevex.wem.sso.cas.filter.util.RequestMatcher;
import com.ralbevex.wem.sso.cas.listener.CASListener;
import com.ralbevex.wem.sso.cas.validator.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CASMTValidationFilter implements Filter{ 
    private static Log log = LogFactory.getLog( "oracle.wcsites.wem.sso.cas.validation.filter" );
    
    /** CAS-SSO configuration */
    private CASConfig config;

    /** CAS-SSO handler */
    private SSOHandler ssoHandler;
    
    /**
     * A match here makes doFilter create a session when none exists.
     */
    private RequestMatcher protectedURLMatcher;
    
    /**
     * Shares the exclude list with the stateful matcher; a match protects the URL without forcing
     * a session.
     */
    private RequestMatcher protectedStatelessURLMatcher;

    /** Multi-ticket storage */
    private MultiTicketStorage mtStorage;    
    
    /** base URL of this CS instance */
    private String csUrl;

    /** request parameter name for multiticket */
    private static final String MULTITICKET_PARAM = "multiticket";
    
    /** Assertion key in session */
    private static final String SESSION_ASSERTION_PARAM = "assertion";
    
    /** Multiticket key in assertion */
    public static final String ASSERTION_MULTITICKET_PARAM = "multiticket";
    
    /** authentication redirect parameter, sent by client via Pragma HTTP header */
    private static final String AUTH_REDIRECT_HEADER = "auth-redirect=";
    
    /** the beginning of the assertion's string representation in web page */
    private final String STREAM_MARKER_START = "Assertion:";
    
    /** the end of the assertion's string representation in web page*/
    private final String STREAM_MARKER_END = "EndAssertion.";
    
    /** "encapsulated" SSO filter */
    private Filter filter;
    
    /**
     * Order matters: config must be present before the matchers are built, and any failure in the
     * first block, including a service value with no second slash, becomes a ServletException
     * before the main filter is fetched.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Initializing WEM-SSO MT validation Filter");
            }
            // a filter the container made takes its settings and handler from the injector too
            if (null == config) {
                config = (CASConfig) DynamicInjector.instance().get("ssoconfig");
                ssoHandler = (SSOHandler) DynamicInjector.instance().get("ssohandler");
            }
            this.protectedURLMatcher = new RequestMatcher(config.getProtectedMappingIncludes(), 
                    config.getProtectedMappingExcludes());
            this.protectedStatelessURLMatcher = new RequestMatcher(config.getProtectedMappingStatelessIncludes(), 
                    config.getProtectedMappingExcludes());
            mtStorage = MultiTicketStorage.getInstance();
            
            setCSUrl();
            
        } catch (Exception ex) {
            log.error("Error during CAS-SSO MT validdation filter initialization", ex);
            throw new ServletException(ex);
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug("attempting to retrieve Main SSO Filter");
            }
            // get the encapsulated SSO Filter from injector
            filter = (Filter) DynamicInjector.instance().get("mainssofilter");
            // The wrapped filter is initialized with the same FilterConfig this filter received.
            filter.init(filterConfig);
        } catch (Exception ex) {
            String msg = "Failed to create Main SSO filter. Reason: " + ex.getMessage();
            log.error(msg, ex);
            throw new ServletException(msg, ex);
        }

    }

    @Override
    public void destroy() {
        if (log.isTraceEnabled()) {
            log.trace("ssofilter destroy()");
        }
        if (null != filter) {
            filter.destroy();
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException, ServletException {
        String multiticket;
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        SSOAssertionCASAdapter assertion;
        // A URL may match both, one or neither matcher; only a stateful match creates a session,
        // so session is null for other requests that have no existing one.
        boolean isStateful = protectedURLMatcher.match(request);
        boolean isStateless = protectedStatelessURLMatcher.match(request);            
        HttpSession session = httpRequest.getSession(isStateful);
        multiticket = Utils.safeGetParameter(httpRequest, MULTITICKET_PARAM);
        
        boolean authRedirect = config.isAuthRedirect();
        
        try {
            if(isStateful || isStateless) {               
                // check if authentication redirect is enabled by client
                Enumeration<String> pragma = httpRequest.getHeaders("Pragma");
                while (pragma.hasMoreElements()) {
                    String value = pragma.nextElement();
                    if (value.startsWith(AUTH_REDIRECT_HEADER)) {
                        authRedirect = Boolean.parseBoolean(value.substring(AUTH_REDIRECT_HEADER.length()));
                        break;
                    }
                }           
                
                // validate comes last, so it runs only for a non-blank multiticket with the
                // feature on; a false result, which also ends the ticket's sessions, skips
                // straight to the main filter.
                if (config.isUseMultiTickets()
                        && Utils.isNotBlank(multiticket)
                        && validate(httpRequest, multiticket)) {
                    
                    // retrieve the assertion from cache
                    assertion = mtStorage.retrieve(multiticket);
                    
                    // if assertion found, let the user in
                    if (null != assertion) {
                        if (log.isTraceEnabled()) {
                            log.trace("Found cached multiticket " + multiticket + ", letting user in. Request [" + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
                        }
                        
                        // Without a session, for example on a stateless URL, the assertion reaches
                        // later code only through SSOAssertionHolder.
                        if (null != session) {
                            session.setAttribute(SESSION_ASSERTION_PARAM, assertion);
                        }
                        
                        SSOAssertionHolder.set(assertion.getCasAssertion());
                        invokeNextFilter(request, response, filterChain);
                        
                        return;
                    }
                    
                    //if not found in cache - calling service providing assertion
                    String url = csUrl+"/Satellite?pagename=ralbevex/wem/sso/validateMultiticket&multiticket=" + URLEncoder.encode(multiticket, "UTF-8");
                    
                    if (log.isDebugEnabled()) {
                        log.debug("Validating multiticket using " + url);
                    }
                    // The multiticket is URL-encoded as UTF-8 into the query, and the request is a
                    // GET with caching off.
                    HttpURLConnection conn =  (HttpURLConnection) (new URL(url)).openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    
                    int responseCode=conn.getResponseCode();
                    // Any status other than 200 turns the error body into an SSOException, whose
                    // message decides below whether the request is refused or passed on.
                    if (responseCode != 200) {                    	
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String detail = null;
                        String respBody = "";
                        while ((detail = reader.readLine()) != null) {
                        	respBody += detail;
                        }
                        reader.close();
                        conn.disconnect();
                        throw new SSOException(respBody);
                    }
                    
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String detail = null;
                    String respBody = "";
                    // readLine drops line breaks, so the body lines are joined with no separator
                    // before the markers are searched.
                    while ((detail = reader.readLine()) != null) {
                    	respBody += detail;
                    }
                    reader.close();
                    conn.disconnect();
                    
                    // Example: for the body "xxAssertion:ABCEndAssertion." the start marker is at
                    // 2, moved past its ten characters to 12, and the end marker is at 15, so
                    // positions 12 to 14 are decoded. A missing marker raises SSOException; an end
                    // marker before the start makes substring throw, which is handled as a
                    // RuntimeException.
                    int startIndex = respBody.indexOf(STREAM_MARKER_START);
                    int endIndex = respBody.indexOf(STREAM_MARKER_END);
                    if (startIndex < 0 || endIndex < 0) {
                    	throw new SSOException(respBody);
                    }
                    startIndex += STREAM_MARKER_START.length();
                    
                    String encodedAssertion = respBody.substring(startIndex, endIndex);
                    
                    // Decode the SSO Assertion and get the SSOAssertionHolder
                    Base64 base64Decoder = new Base64(-1);
                    byte[] decodedAssertion = base64Decoder.decode(encodedAssertion);
                    ByteArrayInputStream bais = new ByteArrayInputStream(decodedAssertion);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // A class the JVM cannot load raises ClassNotFoundException, and an object of
                    // another type raises ClassCastException, which the RuntimeException handler
                    // catches.
                    MultiTicketStorage.AssertionHolder assertionHolder = (MultiTicketStorage.AssertionHolder) ois.readObject();
                    ois.close();
                    conn.disconnect();
                    
                    // retrieve the assertion and cache it
                    if(assertionHolder != null)
                    	mtStorage.put(multiticket, assertionHolder);

                }
            }
        } catch (SSOException ex) {
            // check to see if TicketValidationException was the cause of this, if so - continue as user will get 
            // yet another redirect in main SSO filter to request a new ticket
            if (!ex.getMessage().contains("TicketValidationException")) {
                log.error("Failed to parse assertion for multi ticket " + multiticket + ". Request [" 
                + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
                // Any other SSOException, such as a non-200 error body or a page without markers,
                // ends the request with a ServletException.
                throw new ServletException("Failed to parse assertion for multi ticket " + multiticket, ex);
            } else {
                log.error("Multi ticket " + multiticket + " is either invalid or already expired. Request [" 
                        + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
                // With redirects off the client gets 403 and a plain-text reason; with them on,
                // execution falls through to the main filter, which can request a new ticket.
                if(!authRedirect){
                    httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    httpResponse.setContentType("text/plain");
                    httpResponse.getWriter().println("Multi ticket " + multiticket + " is either invalid or already expired");
                    return;    
                }    
            }
         } catch (ClassNotFoundException e) {
             log.error(e);
             // Same choice as for an expired ticket: 403 when redirects are off, otherwise on to
             // the main filter.
             if(!authRedirect){
                 httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
                 httpResponse.getWriter().println("Exception reading assertion." + e);
                 return;    
             }    
         } catch (RuntimeException ex) {
            // Unchecked failures while connecting, parsing or decoding land here; an IOException
            // such as a refused connection is not caught and leaves doFilter.
            log.error("CAS is not avalilable. Request [" + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
            if(!authRedirect){
                httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
                httpResponse.getWriter().println("CAS is not avalilable");
                return;    
            }    
        }
        // Reached after a cache miss was filled, when no multiticket applies, after a failed
        // validation, or after an error with redirects on; an assertion cached on this pass is not
        // put into the session or SSOAssertionHolder.
        invokeNextFilter(request, response, filterChain);
    }

    /**
     * Invokes next filter if any, i.e. the encapsulated main CAS-SSO filter
     * 
     * @param request servlet request
     * @param response servlet response
     * @param filterChain filter chain
     * @throws IOException IO error occurred
     * @throws ServletException servlet-related error occurred
     */
    private void invokeNextFilter(ServletRequest request, 
                                  ServletResponse response, 
                                  FilterChain filterChain) 
        throws IOException, ServletException {
        if (log.isTraceEnabled()) {
            log.trace("Main sso doFilter()");
        }
        // Without a wrapped filter nothing further runs: the given chain is not called.
        if (null != filter) {
            filter.doFilter(request, response, filterChain);
        } else {
            if (log.isTraceEnabled()) {
                log.trace("Main SSO filter is null");
            }
        }

    }

    /**
     * Builds the CS base URL from the protocol, host, port and the first
     * path segment of the service property.
     */
    private void setCSUrl() throws IOException {
        // Protocol and host are joined with nothing between them, so any separator has to come
        // from the stored protocol value. Example: service "/cs/Satellite" gives indexOf('/', 1) =
        // 3 and so "/cs"; a service with no second slash makes substring throw
        // StringIndexOutOfBoundsException, which init wraps.
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String protocol = kvStore.getValue("protocol").toString();
        String host = kvStore.getValue("host").toString();
        String port = kvStore.getValue("port").toString();
        String service = kvStore.getValue("service").toString();
        service=service.substring(0,service.indexOf('/',1));
        csUrl=protocol+host+":"+port+service;
	}

	/** 
     * Setter 
     * 
     * @param config 
     */
    public void setConfig(CASConfig config) {
        // Must be called before init to have an effect; when config is already set, init keeps it
        // and does not fetch the handler from the injector, so the handler stays as setSsoHandler
        // left it.
        this.config = config;
    }

    /** 
     * Getter 
     * 
     * @return config 
     */
    public CASConfig getConfig() {
        return config;
    }
    
    public String getCsUrl() {
        return csUrl;
    }

    /**
     * init overwrites this through setCSUrl, so a value set earlier does not survive
     * initialization.
     */
    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public SSOHandler getSsoHandler() {
        return ssoHandler;
    }

    public void setSsoHandler(SSOHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }
    
    /**
     * Returns true when no handler is set or the handler accepts the ticket. On rejection, every
     * session CASListener has mapped to the ticket is removed from the mapping and invalidated; a
     * session that is already invalid throws IllegalStateException, which is logged at debug level
     * and skipped.
     */
    private boolean validate(HttpServletRequest httpRequest, String ticket) {
        if(ssoHandler != null &&  !this.ssoHandler.isValid(ticket)) {
            log.error("Ticket " + ticket + " is either invalid or already expired. Request [" + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
            if (log.isTraceEnabled()) {
                log.trace("Single Sign Out: Found out that ticket [" + ticket + "] is no longer valid, terminating all its sessions");
            }        
            List<HttpSession> sessions = CASListener.getSessionMapping().removeByTicketId(ticket);
            if (sessions != null) {
                for (HttpSession session : sessions) {
                    if (log.isTraceEnabled()) {
                        log.trace("Single Sign Out: Invalidating session [" + session.getId() + "] for ticket [" 
                                + ticket + "]");
                    }    
                    try {
                        session.invalidate();        
                    } catch (IllegalStateException e) {
                        if (log.isDebugEnabled()) {
                            log.debug(e.getMessage(), e);
                        }
                    }
                }    
            }    
            return false;
        }    
        return true;
    }    
}
