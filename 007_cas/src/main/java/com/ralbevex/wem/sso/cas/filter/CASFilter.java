package com.ralbevex.wem.sso.cas.filter;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOAssertionHolder;
import com.ralbevex.wem.sso.SSOConfig;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOHandler;
import com.ralbevex.wem.sso.SSOValidator;
import com.ralbevex.wem.sso.cas.CASProvider;
import com.ralbevex.wem.sso.cas.SSOAssertionCASAdapter;
import com.ralbevex.wem.sso.cas.cache.MultiTicketStorage;
import com.ralbevex.wem.sso.cas.filter.util.RequestMatcher;
import com.ralbevex.wem.sso.cas.listener.CASListener;
import com.ralbevex.wem.sso.cas.validator.ProxyGrantingTicketStorage;
import com.ralbevex.wem.sso.cas.validator.Utils;
import com.ralbevex.wem.sso.cas.validator.XmlUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fields are written only by the setters and by init. doFilter keeps every per-request value in
 * locals, so one instance serves all requests while sharing the matchers and storages.
 */
public class CASFilter implements Filter {
    private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.filter");
    
    /**
     * Must be set through setConfig before init. init reads the CAS URL and the path patterns from
     * it, and doFilter reads it again on every request.
     */
    private SSOConfig config;
    /**
     * Produces the ticket validators and performs every CAS validation. It must be set before the
     * first request.
     */
    private CASProvider provider;
    /**
     * Optional hook told about logins and logouts and asked whether a ticket is still valid; every
     * use is null-checked.
     */
    private SSOHandler ssoHandler;

    /**
     * Matches only the single configured proxy-callback path, where CAS posts the PGTIOU-to-PGT
     * pairs.
     */
    private RequestMatcher callbackMatcher;
    /**
     * Both protected matchers share the same exclude list. A stateful match makes doFilter create
     * a session; a stateless match only reuses an existing one.
     */
    private RequestMatcher protectedURLMatcher;
    private RequestMatcher protectedStatelessURLMatcher;
    
    // stores the mapping between PGTIOU and PGT
    private PgtStorage pgtStorage;

    // stores the multiticket to assertion mapping
    private MultiTicketStorage mtStorage;

    /**
     * Daemon timer that drives PgtCleanUpTimerTask; destroy cancels it.
     */
    private Timer timer;

    private static final String TICKET_PARAM = "ticket";
    private static final String SERVICE_PARAM = "service";
    /**
     * Query entries starting with this name are stripped from the rebuilt service URL, along with
     * ticket and multiticket.
     */
    private static final String PAGEDATA_PARAM = "please_send_pagedata_to_ft_ss";
    private static final String MULTITICKET_PARAM = "multiticket";
    /**
     * Compared as a URI suffix in isSessionValid to decide whether the bound ticket is checked
     * with CAS again.
     */
    private static final String LOGOUT_LINK = "login";
    private static final String PGTIOU_PARAM = "pgtIou";    
    private static final String GATEWAY_PARAM = "gateway";
    private static final String GATEWAYED_PARAM = "gatewayed";
    /**
     * Session attribute key holding the SSOAssertionCASAdapter that admits later requests without
     * a ticket.
     */
    private static final String SESSION_ASSERTION_PARAM = "assertion";
    /**
     * Session attribute key holding remote address plus User-Agent, recorded at ticket login and
     * compared on later requests.
     */
    private static final String SESSION_CLIENT_IDENTIFIER_PARAM = "clientidentifier";
    private static final String AUTH_REDIRECT_HEADER = "auth-redirect=";
    /**
     * Principal attribute read as a number of seconds, used for the session timeout and the
     * multiticket cache lifetime.
     */
    private static final String ASSERTION_TIMEOUT_PARAM = "timeout";
    
    /**
     * Key under which the validated multiticket is written into the principal's attributes.
     */
    public static final String ASSERTION_MULTITICKET_PARAM = "multiticket";
    
    /**
     * Header carrying an encrypted ticket, multiticket or other token. A value equal to the
     * header's own name counts as absent.
     */
    private static final String X_CSRF_TOKEN = "X-CSRF-Token";

    /**
     * Request attribute set to "true" after a successful validation and "false" after a failed
     * one; on other paths it is left unset.
     */
    private static final String X_CSRF_TOKEN_VALIDATED = "X-CSRF-TOKEN-VALIDATED";

    /**
     * Milliseconds, used both as the initial delay and as the period of the PGT cleanup task.
     */
    private static final int CLEANUP_INTERVAL = 10000;

    
    /**
     * Builds the matchers and storages from config, so setConfig must run first. Any exception,
     * including a null casUrl, is logged and rethrown as ServletException, which makes the
     * container reject the filter.
     */
    public void init(FilterConfig filterconfig) throws ServletException {
      try{
        if (log.isDebugEnabled()) {
            log.debug("Initializing WEM-SSO Filter");
        }

        if (null == config.getCasUrl()) {
            throw new SSOException("casUrl is a required parameter");
        }

        // The callback path is wrapped as a one-element include list with no excludes.
        this.callbackMatcher = new RequestMatcher(Collections.singletonList(config.getApplicationProxyCallbackPath()));
        
        this.protectedURLMatcher = new RequestMatcher(config.getProtectedMappingIncludes(), config.getProtectedMappingExcludes());
        this.protectedStatelessURLMatcher = new RequestMatcher(config.getProtectedMappingStatelessIncludes(), config.getProtectedMappingExcludes());
        
        // The daemon flag keeps this timer thread from holding the JVM open on shutdown.
        this.timer = new Timer(true);
        // Obtained from getInstance rather than created here, so destroy cleans up the instance
        // returned by that call.
        this.mtStorage = MultiTicketStorage.getInstance();
        this.pgtStorage = new PgtStorage();
        // First run after 10 seconds, then every 10 seconds, each run removing expired PGT
        // mappings.
        TimerTask pgtTimerTask = new PgtCleanUpTimerTask(pgtStorage);
        this.timer.schedule(pgtTimerTask, CLEANUP_INTERVAL, CLEANUP_INTERVAL);
      }
      catch(Exception ex){
        log.error("Error during CAS-SSO filter initialization",ex);
        throw new ServletException(ex);
      }
    }

    /**
     * Stops the cleanup timer, then clears the multiticket cache and the listener's
     * ticket-to-session mapping.
     */
    public void destroy() {
        if (this.timer != null)
            this.timer.cancel();
        this.mtStorage.cleanUp();
        CASListener.getSessionMapping().cleanUp();
    }

    /**
     * The steps below run in a fixed order, and the first that applies ends the request. The order
     * is: CSRF header decryption failure, single-sign-out POST, proxy callback, a valid session
     * assertion, a client-identifier mismatch redirect, a header/parameter ticket mismatch,
     * pass-through for unprotected URLs, multiticket validation, ticket validation, and the final
     * 403 or redirect.
     */
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain)
            throws IOException, ServletException {

        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Matching happens before any session work, because the stateful result decides whether
        // getSession may create a session.
        final boolean isStateful = this.protectedURLMatcher.match(request);
        final boolean isStateless = this.protectedStatelessURLMatcher.match(request);
        // With isStateful false this returns the existing session or null; it never creates one.
        HttpSession session = httpRequest.getSession(isStateful);
        
        if (log.isTraceEnabled()) {
          log.trace("-----------[ doFilter entered ]---------------");

          String incomingURL = httpRequest.getRequestURI();
          String queryString = httpRequest.getQueryString();
          if (queryString != null)
            incomingURL += "?" + queryString;

          log.trace(httpRequest.getMethod() + ":filter entry: " + incomingURL);
        }

        // Set before the first getParameter call below, so ticket and logout parameters decode as
        // UTF-8.
        httpRequest.setCharacterEncoding("UTF-8");
        // Clears any assertion left in the holder before this request decides its own; paths that
        // do not authenticate leave it null.
        SSOAssertionHolder.set(null);
        
        boolean authRedirect = this.config.isAuthRedirect();

        //Override whatever config file says if any header have specific value 
        final Enumeration<String> pragma = httpRequest.getHeaders("Pragma");
        while (pragma.hasMoreElements()) {
            String value = pragma.nextElement();
            if (value.startsWith(AUTH_REDIRECT_HEADER)) {
                authRedirect = Boolean.parseBoolean(value.substring(AUTH_REDIRECT_HEADER.length()));
                break;
            }
        }
        String gateway = null;
        
        // Both ticket kinds can arrive as parameters; the header token read below may later
        // replace them.
        String multiticket = httpRequest.getParameter(MULTITICKET_PARAM);
        String ticket = httpRequest.getParameter(TICKET_PARAM);
        gateway = httpRequest.getParameter(GATEWAY_PARAM);

        // Prefers the multiticket over the ticket. x_csrf is non-null only when a parameter ticket
        // arrived, and it gates the header-versus-parameter comparison further down.
        String x_csrf = null;
        if(multiticket != null)
         x_csrf = multiticket;
        else if(ticket != null)
         x_csrf = ticket;
        
        String clientidentifier = httpRequest.getRemoteAddr()+httpRequest.getHeader("User-Agent");
        String token = null;
        //A header whose value equals its own name is a placeholder and is not decrypted
        if(httpRequest.getHeader(X_CSRF_TOKEN)!=null && !httpRequest.getHeader(X_CSRF_TOKEN).equals("X-CSRF-Token")){
          try{
           // A decryption failure ends the request through sendResponse (403 or redirect) before
           // any session or ticket handling.
           token = CSRFUtility.decrypt(httpRequest.getHeader(X_CSRF_TOKEN));
          }
          catch(Exception e1){
            final String message = "X-CSRF-Token decryption error for the POST request. Request URI:"+httpRequest.getRequestURI()+" Page: "+httpRequest.getParameter("pagename");
            log.error(message);
            sendResponse(httpRequest,httpResponse,gateway,authRedirect,message);
            return;
          }
        }
        
        // CAS server single-sign-out callback. The XML's SessionIndex element holds the ticket
        // whose sessions must end.
        final String logoutRequest = request.getParameter("logoutRequest");
        if ("POST".equals(httpRequest.getMethod()) && Utils.isNotBlank(logoutRequest)) {
          
          if (log.isTraceEnabled()) {
              log.trace("Logout request=[" + logoutRequest + "]. Request=[" + 
                          Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
          }
          
          // A blank SessionIndex skips the whole logout handling, and the POST continues through
          // normal processing.
          final String sessionIdentifier = XmlUtils.getTextForElement(logoutRequest, "SessionIndex");
          if (Utils.isNotBlank(sessionIdentifier)) {
              // Unbinds every session mapped to the ticket. The handler is told about the logout
              // even when no session was mapped.
              final List<HttpSession> sessions = CASListener.getSessionMapping().removeByTicketId(sessionIdentifier);
              if(ssoHandler != null)
                ssoHandler.handleLogout(sessionIdentifier);
              if (sessions != null) {
                  for (final HttpSession tempSession : sessions) {

                         if (log.isTraceEnabled()) {
                             log.trace("Invalidating session having hash value [" + 
                                        getHashValue(tempSession.getId()) + "] for ST [" + 
                                        sessionIdentifier + "]");
                          }
                         
                      try {
                          tempSession.invalidate();
                          // Removal from the multiticket cache uses the same SessionIndex and runs
                          // only after a successful invalidate; an already invalidated session is
                          // just logged.
                          this.mtStorage.remove(sessionIdentifier);
                      } catch (IllegalStateException e) {
                          if (log.isDebugEnabled()) {
                              log.debug("SessionInvalidation: " + e.getMessage(), e);
                          }
                      }

                  }

              }
              // Ends the logout POST with no body and does not pass it down the chain.
              return;
          }
      }

      
      // Proxy callback from CAS. It is answered here and never reaches the chain.
      if (this.callbackMatcher.match(request)) {
           /*
            * It's a CAS server initiated proxy callback.
            */
            if (log.isTraceEnabled()) {
                log.trace("Proxy callback request=[" + 
                            Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
            }

            // Update expiration time of the PGT mapped to the PGTIOU
            this.pgtStorage.setSessionTimeout(httpRequest.getParameter(PGTIOU_PARAM), 
                1000 * (long) httpRequest.getSession().getMaxInactiveInterval());

            // Stores the PGTIOU-to-PGT pair from the request into pgtStorage and writes the
            // response.
            Utils.readAndRespondToProxyReceptorRequest(httpRequest, httpResponse, this.pgtStorage);
            httpResponse.setStatus(200);
            httpResponse.getWriter().close();
            return;
        }
      
      if (log.isTraceEnabled()) {
          String traceSessionId = "";
          String hashValue="<no session>";
            if (session != null){
              traceSessionId = session.getId();
              hashValue= getHashValue(traceSessionId);
            }

            log.trace("isStateful=" + isStateful +
                        ", isStateless=" + isStateless + ", Session hash value=" + hashValue);
        }
      final boolean proxy;
      final SSOValidator validator; 
      
      try {
        // Proxy mode picks a validator backed by pgtStorage. Any SSOException from the session or
        // the provider aborts the request as a ServletException.
        proxy = SSO.getSSOSession().isProxyTickets();
        validator =   proxy ? this.provider.getProxyTicketValidator(
            httpRequest, this.pgtStorage) : this.provider.getTicketValidator();
    } catch (SSOException e1) {
        throw new ServletException(e1);
    }

      //Set by isSessionValid() when the client identifier stored in the session does not match the current one.
      SessionHack sessionHack = new SessionHack(false);

        // A session with a bound ticket and a matching client identifier skips ticket validation,
        // provided its stored assertion still validates.
        if ((null != session) && isSessionValid(httpRequest, session, ticket, validator, clientidentifier, sessionHack)) {
            final SSOAssertionCASAdapter assertion = (SSOAssertionCASAdapter) session.getAttribute(SESSION_ASSERTION_PARAM);
            if (null != assertion) {
                 
            /*
             * validate the assertion stored in the session
             */
            try {
                // The stored assertion is checked on every request. A false result or an
                // SSOException drops it below, and processing continues with the ticket branches.
                if (this.provider.validateAssertion(assertion)) {
                    SSOAssertionHolder.set(assertion.getCasAssertion());
                    if (log.isTraceEnabled()) {
                        log.trace("Assertion is already present in session, letting user in. Request [" + 
                                    Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
                    }

                    try {
                   	 //check for multiticket and since token is valid set it in request
                    if(token != null && token.startsWith("multi-")){
                  	    SSOAssertionCASAdapter _rassertion = this.mtStorage.retrieve(token);
                  	    if(_rassertion != null || this.provider.validate(validator, token, getService(httpRequest, false))!= null){
                             httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "true");
                   	    }
                  	  }
                        // FileNotFoundException from the chain is swallowed. Any other exception
                        // becomes a 500 with a fixed message.
                        filterChain.doFilter(request, response);
                    } catch (FileNotFoundException ex) {
                        // not propagate
                    } catch (Exception ex) {
                    	log.error("Exception met in filter Chain: ", ex);
                    	httpResponse.setStatus(500);
                        httpResponse.getWriter().println("Exception met processing request");
                    }

                    return;
                }
            } catch (SSOException ssoe) {
                if (log.isTraceEnabled())
                    log.trace("Error validating assertion: " + ssoe);
            }
            
            if (log.isTraceEnabled())
              log.trace("dropping the assertion, Assertion=" + assertion);
                
            // Drops the stale assertion so this session no longer admits requests without a fresh
            // ticket.
            session.removeAttribute(SESSION_ASSERTION_PARAM);
            }
             
        }
        
        // The client identifier differs from the one stored at login. The browser is sent to the
        // CAS logout URL, whose service points back at the login page.
        if(sessionHack.isHack()){
          String casUrl = config.getCasUrl() != null ? config.getCasUrl() : config.getCasInternalURL();
          String logoutUrl = null;
          try{
            logoutUrl = getLogoutUrl(httpRequest);
          }
          catch(Exception e){
            
          }
          httpResponse.sendRedirect(logoutUrl);
          return;
        }
       
        // Header classification: a "multi-" prefix means a multiticket; "ST-" anywhere means a
        // ticket; anything else is left out of the ticket handling. For example, "ST-12-abc" sets
        // tktFromHeader.
        if(checkRequestForEncryptedToken(httpRequest)){
          String tktFromHeader = null,mtktFromHeader = null;
          boolean headerTokenContainsJsessionId = false;
          if(token.startsWith("multi-")){
            mtktFromHeader = token;
          }
          else if(token.indexOf("ST-") !=-1){
            tktFromHeader= token;
          }
          else{
            headerTokenContainsJsessionId = true;  
          }
          
          // Runs only when a parameter ticket exists and the header held a ticket. For example,
          // ticket=ST-1 with header "multi-9" leaves tktFromHeader null, so the ticket check fails
          // and the request ends through sendResponse.
          if(x_csrf!=null && !headerTokenContainsJsessionId){
           if((ticket!=null && !ticket.equals(tktFromHeader))||
                    (multiticket!=null && !multiticket.equals(mtktFromHeader))){
            
            final String message = "Multi ticket passed in request header is different from request parameter";
            log.error(message);
            sendResponse(httpRequest,httpResponse,gateway,authRedirect,message);
            return;
          
           }
          }

          // Header values override the parameters, so a ticket sent only in the header drives the
          // validation below.
          if(tktFromHeader != null)
            ticket = tktFromHeader;
          if(mtktFromHeader != null)
            multiticket = mtktFromHeader;
        }
        
        if (log.isTraceEnabled()) {
            log.trace("multiticket=" + multiticket + ", " + "ticket=" + ticket + ", gateway=" + gateway);
        }
      
        // Unprotected URLs without any ticket pass straight through, with no assertion in the
        // holder.
        if (!isStateful && !isStateless && multiticket == null && ticket == null) {
          try {
              filterChain.doFilter(request, response);
          } catch (FileNotFoundException ex) {
              // not propagate
          }

          return;
        }
        
        if (log.isTraceEnabled())
            log.trace("Request hit the protected area. Request [" + 
                        Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
        
        // Requires multiticket support in config, a non-blank value, and approval from validate(),
        // which also invalidates bound sessions when the handler rejects the ticket.
        if (this.config.isUseMultiTickets() && Utils.isNotBlank(multiticket) && validate(httpRequest, multiticket)) {
            // A cached multiticket admits the request without contacting CAS, creating a session
            // even on a stateless URL.
            SSOAssertionCASAdapter assertion = this.mtStorage.retrieve(multiticket);
            if (null != assertion) {
                if (log.isTraceEnabled()) {
                    log.trace("Found cached multiticket " + multiticket + ", letting user in. Request [" + 
                                Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
                }
                
                if (null == session)
                    session = httpRequest.getSession(true);
                
                session.setAttribute(SESSION_ASSERTION_PARAM, assertion);
                if(this.ssoHandler!=null)
                    this.ssoHandler.handleLogin(multiticket,session);
                SSOAssertionHolder.set(assertion.getCasAssertion());
                httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "true");
                filterChain.doFilter(request, response);
                return;
            }
            try {
                           if (log.isTraceEnabled())
                                log.trace("Multiticket " + multiticket + " is being validated");
            
                  // Multitickets are validated against the service "*" rather than the
                  // reconstructed request URL.
                  assertion = (SSOAssertionCASAdapter) this.provider.validate(validator,multiticket, "*");
                  // The timeout attribute is in seconds. For example, "1800" sets a 1800-second
                  // session inactivity limit and a cache lifetime of 1800 × 1000 = 1,800,000 ms.
                  Object timeout = assertion.getPrincipal().getAttributes().get(ASSERTION_TIMEOUT_PARAM);
                    if ( timeout != null && session!=null) {
                        int timeoutinterval = Integer.parseInt(timeout.toString());
                        // setting session timeout
                        session.setMaxInactiveInterval(timeoutinterval);
                    }
                    // store the multiticket in the principal attributes
                    assertion.getPrincipal().getAttributes().put(ASSERTION_MULTITICKET_PARAM, multiticket);
                    // Caches the assertion under the multiticket so later requests, including
                    // those with no session, can hit the cached path above.
                    this.mtStorage.save(multiticket, assertion, Long.parseLong(timeout.toString()) * 1000);
                    // Propagation happens only in non-proxy mode. In proxy mode the session
                    // binding is added locally with add instead of addAndPropagate.
                    if(!proxy){
                        this.mtStorage.propagate(multiticket);
                    }
		
                    // With no session (a stateless URL that had none), the assertion lives only in
                    // the holder for this request.
                    if (null != session) {
                      if (!proxy)
                        CASListener.getSessionMapping().addAndPropagate(multiticket, session);
                      else
                        CASListener.getSessionMapping().add(multiticket, session);
                    
		    				 session.setAttribute(SESSION_ASSERTION_PARAM, assertion);
                    if(this.ssoHandler!=null)
                        this.ssoHandler.handleLogin(multiticket,session);
                    }
                    SSOAssertionHolder.set(assertion.getCasAssertion());
                
		            if (log.isTraceEnabled()) {
		                log.trace("Multiticket " + multiticket + 
		                            " validated, letting user in. Request [" + Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
		            }
		            
            		httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "true");
                filterChain.doFilter(request, response);
                return;

            } catch (SSOException ex) {
                // A message containing "TicketValidationException" is treated as a bad or expired
                // ticket (403, or a redirect when authRedirect is set). Any other message is
                // rethrown as ServletException.
                httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "false");
                boolean invalidTicket = !ex.getMessage().contains("TicketValidationException");
                if (invalidTicket) {
                    log.error("Failed to parse assertion for multi ticket " + multiticket + ". Request [" + 
                                Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
                    throw new ServletException("Failed to parse assertion for multi ticket " + multiticket, ex);
                } else {
                    log.error("Multi ticket " + multiticket + " is either invalid or already expired. Request [" + 
                                Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
                    
                    // With authRedirect set there is no return here; control falls out of the
                    // branch to the final sendResponse, which redirects to login.
                    if(!authRedirect){
                      httpResponse.setStatus(403);
                      // The ticket is passed through cleanString before being echoed in the
                      // response body.
                      String cleanedMultiticket = cleanString(multiticket);
                      httpResponse.getWriter().println("Multi ticket " + cleanedMultiticket + " is either invalid or already expired");
                      return;
                    }
                }
            }
            catch(RuntimeException ex){
              log.error("Multiticket: CAS is not avalilable. Request ["+Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
              httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "false");
              if(!authRedirect){
                   httpResponse.setStatus(403);
                   httpResponse.getWriter().println("CAS is not avalilable");
                   return;
                 }
                
            }

        } else if (Utils.isNotBlank(ticket) && validate(httpRequest, ticket)) {
            try {
                SSOAssertionCASAdapter assertion;
                if (log.isTraceEnabled())
                    log.trace("Ticket " + ticket + " is being validated");

                assertion = (SSOAssertionCASAdapter) this.provider.validate(validator,ticket, getService(httpRequest, false));
                    Object timeout = assertion.getPrincipal().getAttributes().get(ASSERTION_TIMEOUT_PARAM);
                    // Ticket logins always create a session, even on stateless URLs, so the
                    // assertion and binding can be stored.
                    session = httpRequest.getSession(true);
                    if (timeout != null) {
                        int timeoutinterval = Integer.parseInt(timeout.toString());
                        // setting session timeout
                        session.setMaxInactiveInterval(timeoutinterval);
                    }
                    if (null != session) {
                      if (!proxy)
                        CASListener.getSessionMapping().addAndPropagate(ticket, session);
                      else
                        CASListener.getSessionMapping().add(ticket, session);
                      
                        session.setAttribute(SESSION_ASSERTION_PARAM, assertion);
                      if(this.ssoHandler!=null)
                          this.ssoHandler.handleLogin(ticket,session);
                      
                        // The client identifier is not recorded when the User-Agent equals
                        // "Apache-HttpClient" ignoring case. Such sessions skip the identifier
                        // comparison in isSessionValid.
                        if(!"Apache-HttpClient".equalsIgnoreCase((httpRequest.getHeader("User-Agent")))){
                          session.setAttribute(SESSION_CLIENT_IDENTIFIER_PARAM, clientidentifier);
                            log.trace(" Setting client identifier "+clientidentifier);
                        }
                    }
                    SSOAssertionHolder.set(assertion.getCasAssertion());
                    
                    if (log.isTraceEnabled()) {
                        log.trace("Ticket " + ticket + " validated, letting user in. Request [" + 
                                    Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
                    }
                    
                    httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "true");
                    filterChain.doFilter(request, response);
                    return;

            } catch (SSOException ex) {
                httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "false");
                boolean invalidTicket = !ex.getMessage().contains("TicketValidationException");
                if (invalidTicket) {
                    log.error("Failed to parse assertion for ticket " + ticket + ". Request [" + 
                                Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
                    throw new ServletException("Failed to parse assertion for ticket " + ticket, ex);
                } else {
                    log.error("Ticket " + ticket + " is either invalid or already expired. Request [" + 
                                Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);

                    if(!authRedirect){
                      httpResponse.setStatus(403);
                      String cleanedTicket = cleanString(ticket);
                      httpResponse.getWriter().println("Ticket " + cleanedTicket + " is either invalid or already expired");
                      return;
                    }
                }
            }
            catch(RuntimeException ex){
              log.error("Ticket " + ticket + " is already validated or CAS is not avalilable. Request ["+
                  Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr(), ex);
              
              httpRequest.setAttribute(X_CSRF_TOKEN_VALIDATED, "false");
              if(!authRedirect){
                 httpResponse.setStatus(403);
                 String cleanedTicket = cleanString(ticket);
                 httpResponse.getWriter().println("Ticket " + cleanedTicket+" is already validated or CAS is not avalilable");
                 return;
               }
            }
        }

        //At this point, nothing worked.
        final String message = "No ticket/multiticket parameter is present in the request";
        // Also reached after a failed ticket or multiticket validation when authRedirect is set,
        // so the message can be inaccurate in that case.
        sendResponse(httpRequest,httpResponse,gateway,authRedirect,message);
     
    }

    /**
     * True when the CSRF header is present and not the literal placeholder. doFilter decrypts
     * exactly under this test, so token is set whenever this returns true.
     */
    private boolean checkRequestForEncryptedToken(
        HttpServletRequest httpRequest) {
      String token = httpRequest.getHeader(X_CSRF_TOKEN);
      boolean returnValue = (token!=null && !token.equals("X-CSRF-Token"));
      return returnValue;
    }
    
    
    /**
     * Without authRedirect, writes a 403 with the message. Otherwise it redirects to CAS login,
     * using gateway mode when requested or configured.
     */
    private void sendResponse(HttpServletRequest httpRequest,HttpServletResponse httpResponse,String gateway,boolean authRedirect,String message) throws IOException, ServletException{

    if(!authRedirect){
     if(log.isTraceEnabled()) {
         log.trace( message + " Sending 403 response code. Request ["+Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
     } 
      httpResponse.setStatus(403);
      httpResponse.getWriter().println(message);
     return; 
    }
    
    if(log.isTraceEnabled()) {
      log.trace(message + " Preparing to redirect");
  }
    
    String redirectUrl = null;
    // A "true" parameter forces gateway mode and "false" disables it; any other value, including
    // absent, defers to config.isGateway().
    if ("true".equals(gateway) || (!"false".equals(gateway) && this.config.isGateway())) {
         // Gateway is enabled for public area
         String gatewayed = Utils.safeGetParameter(httpRequest, GATEWAYED_PARAM);
             // There is no ticket and we're not logged in, and we're not returning from the CAS
             if (! Boolean.parseBoolean(gatewayed)) {
                 // Redirect to CAS to see if we're logged in
                 try {
                       // When gatewayed=true is already present, the request came back from a
                       // gateway attempt. Nothing is written, which prevents a redirect loop.
                       redirectUrl = getRedirectUrl(httpRequest, true);
                 } catch (Exception rex) {
                     log.error("Gateway Redirect to authentication failed: " + rex);
                     throw new ServletException("Failed gateway redirect " + rex);
                 }
                 if (log.isTraceEnabled()) {
                     log.trace("Gateway is enabled for the public area. Sending redirect to [" + 
                                 redirectUrl + "]. Request [" + 
                                 Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
                 }
                 
                 httpResponse.sendRedirect(redirectUrl);
             }
             return;
         }

    try {
       // Non-gateway path: a plain login redirect whose service URL brings the browser back to
       // this request.
       redirectUrl = getRedirectUrl(httpRequest, false);
   } catch (Exception rex) {
       log.error("Redirect to authentication failed: " + rex);
       throw new ServletException("Failed gateway redirect " + rex);
   }
   
   if (log.isTraceEnabled()) {
       log.trace(message + " Sending redirect to [" +  redirectUrl + "]. Request [" + 
                   Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
   }
   
   // Redirect to log in.
   httpResponse.sendRedirect(redirectUrl);
   return;
   
  }
    
    
 
    
    /**
     * Returns true when there is no handler or the handler accepts the ticket. Otherwise every
     * session bound to the ticket is unbound and invalidated, and the method returns false.
     */
    private boolean validate(HttpServletRequest httpRequest, String ticket) {
    
        if (null != this.ssoHandler && !this.ssoHandler.isValid(ticket)) {
            log.error("Ticket " + ticket + " is either invalid or already expired. Request [" + 
                        Utilities.getRequestUrl(httpRequest) + "] from " + httpRequest.getRemoteAddr());
            
            if(log.isTraceEnabled())
                log.trace("Single Sign Out: Found out that ticket [" + ticket + "] is no longer valid, terminating all its sessions");
            
            final List<HttpSession> sessions = CASListener.getSessionMapping().removeByTicketId(ticket);
            if (sessions != null) {
                for (final HttpSession session : sessions) {
                    if (log.isTraceEnabled()) {
                        log.trace("Single Sign Out: Invalidating session having hash value [" + 
                                    getHashValue(session.getId()) + "] for ticket [" + ticket + "]");
                    }
                    try {
                        session.invalidate();
                    } catch (IllegalStateException e) {
                        log.debug(e.getMessage(), e);
                    }
                }
            }
            
            return false;
        }
        
        return true;
    }

    /**
     * Looks up the ticket bound to this session. With no incoming ticket, login URIs recheck the
     * bound ticket with CAS and other URIs pass unchecked. With an incoming ticket, only URIs
     * ending in "login" return false. A stored client identifier then decides the result: a match
     * gives true regardless of the earlier branches, and a mismatch clears the session attributes,
     * sets the flag and gives false.
     */
    private boolean isSessionValid(HttpServletRequest httpRequest, HttpSession session, String incomingtikcetparam, SSOValidator validator, String clientidentifier, SessionHack sessionHack) {
        
      boolean _ret = false;
        boolean invalid = false;
         String ticket = CASListener.getSessionMapping().getSessionTicket(session);
         
       if(ticket != null){
         // we have already gone through binding to this session
         if(incomingtikcetparam == null){
           String uri = httpRequest.getRequestURI();
             // Matches URIs ending in "login" or containing the configured login path anywhere.
             if (uri != null  && (uri.endsWith(LOGOUT_LINK) || uri.contains(this.config.getLoginPath()))) {
                 try {
                   // An exception here marks the ticket invalid, which skips the identifier check
                   // and triggers logoutInvalid below.
                   SSOAssertionCASAdapter assertion = (SSOAssertionCASAdapter) this.provider.validate(validator, ticket,getService(httpRequest, false));
                     if (log.isTraceEnabled())
                         log.trace("Assertion after validation is [" + assertion);
                        if(assertion!=null && assertion.getCasAssertion() !=null)   
                         _ret= true;
                        else
                         _ret = false;
                       }catch (Exception ex) {
                         _ret = false;
                         invalid = true;                
                      }
               }
               else 
                  _ret = true;
         }
         else{
           //we are coming with a ticket which is ready to be tested with CAS so we dont want to test with CAS here
           log.trace("Coming with new ticket ["+incomingtikcetparam + "] so returning false so it can be validated");
           String uri = httpRequest.getRequestURI();
           if (uri != null && uri.endsWith(LOGOUT_LINK)) 
                    _ret = false;
          else
                  _ret = true;    
         }
         //we were previously validated now hijecked session must be protected.
         if (!invalid && null != (String) session.getAttribute(SESSION_CLIENT_IDENTIFIER_PARAM)) {
             // previously set session validate for the clientidentifier
                  String token = (String) session.getAttribute(SESSION_CLIENT_IDENTIFIER_PARAM);
                  if (null != token) {
                     if (token.equals(clientidentifier)) {
                          _ret = true;
                       } else {
                         session.removeAttribute(SESSION_ASSERTION_PARAM);
                         session.removeAttribute(SESSION_CLIENT_IDENTIFIER_PARAM);
                         log.trace(token + " validating against current client identifier " + clientidentifier );
                         sessionHack.setHack(true);
                         _ret = false;
                       }
                  }
         }
         if (invalid) {
                    // Invalidate all sessions for this ticket.
                    logoutInvalid(ticket, httpRequest);
                }
       }
       else{
         //session doesnt have a ticket bound to it so return false. Next ticket to come should proceed with CAS validation
         _ret = false;
       }
      return _ret; 
    }

    /**
     * Unbinds every session mapped to the ticket and invalidates each one. A session that is
     * already invalid is only logged at debug level.
     */
    private void logoutInvalid(String ticket, HttpServletRequest httpRequest) {
      final List<HttpSession> sessions = CASListener.getSessionMapping().removeByTicketId(ticket);
        if (sessions != null) {
            for (final HttpSession session : sessions) {
                if (log.isTraceEnabled()) {
                    log.trace("Single Sign Out: Invalidating session having hash value [" + 
                                getHashValue(session.getId()) + "] for ticket [" + ticket + "]");
                }
                try {
                    session.invalidate();
                } catch (IllegalStateException e) {
                    log.debug(e.getMessage(), e);
                }
            }
        }
        
    }

    /**
     * Builds the CAS login URL plus "service=" and the encoded service, joining with "&" when the
     * login path already has a query. For example, login path "/login" gives casUrl +
     * "/login?service=…", and gateway mode adds "&gateway=true".
     */
    private String getRedirectUrl(HttpServletRequest httpRequest, boolean gateway) throws UnsupportedEncodingException, AccessControlException {
       String redirectUrl = this.config.getCasUrl() + this.config.getLoginPath();
       
       if(this.config.getLoginPath().contains("?"))
               redirectUrl += "&";
           else
               redirectUrl += "?";
       
        redirectUrl += SERVICE_PARAM + "=" + getEncodedService(httpRequest, gateway);
        
        if (gateway) {
            redirectUrl += "&gateway=true";
        }
      return redirectUrl;
    }
    
    /**
     * Builds casUrl + signout path + "?service=" followed by the login URL exactly as getLoginUrl
     * returns it.
     */
    private String getLogoutUrl(HttpServletRequest httpRequest) throws UnsupportedEncodingException{
       String redirectUrl = this.config.getCasUrl() + this.config.getSignoutPath();
        redirectUrl += "?";
        redirectUrl += SERVICE_PARAM + "=" +getLoginUrl(httpRequest);
        return redirectUrl;
    }
    
    
    private String getLoginUrl(HttpServletRequest httpRequest) {
        final StringBuilder url = new StringBuilder(httpRequest.getScheme());
         url.append("://").append(httpRequest.getServerName());
          if ((httpRequest.getServerPort() != 80) && (httpRequest.getServerPort() != 443)) 
            url.append(":").append(httpRequest.getServerPort());
         url.append(httpRequest.getContextPath())
          .append(this.config.getLoginPath());
        return url.toString();
       
    }
   
    /**
     * Rebuilds the request URL with its query, dropping ticket, multiticket and page-data entries.
     * For example, "a=1&ticket=ST-5&b=2" becomes URL?a=1&b=2. In gateway mode it becomes
     * URL?a=1&b=2&gatewayed=true, which marks the return trip.
     */
    private String getService(HttpServletRequest httpRequest, boolean gateway) throws UnsupportedEncodingException {
     
        // the most CAS-client-friendly way to get the url for '?service=...' property. 
        // This value must exactly match the 'service' value in the ticket, otherwise ticket validation may fail.
       
        if (log.isTraceEnabled()) {
          log.trace("Start reconstructing 'service' parameter, original request " + 
                      Utilities.getRequestUrl(httpRequest).toString() + (httpRequest.getQueryString() != null ? "?" + httpRequest.getQueryString() : ""));
      }

        final StringBuilder service = new StringBuilder(Utilities.getRequestUrl(httpRequest).toString());
              String query = httpRequest.getQueryString();
        
        boolean many = false;
        if ((null != query) && (query.length() > 0)) {
    
            for (String entry : query.split("&")) {
                if (entry.startsWith(TICKET_PARAM + "=") || entry.startsWith(MULTITICKET_PARAM + "=")
                        || entry.startsWith(PAGEDATA_PARAM + "=")) {
                    continue;
                }
                // The first kept entry is joined with "?" and later ones with "&", even when the
                // query started with removed entries.
                service.append(many ? ("&") : ("?")).append(entry);
                many =true;
            }
        }
        
        if(gateway){
             service.append(many ? ("&") : ("?")).append(GATEWAYED_PARAM).append("=true");
          }
        
        if(log.isTraceEnabled()) {
            log.trace("End reconstructing 'service' parameter, service " + service);
        } 
        
        return service.toString();
    }

    /**
     * Checks the full URL and query against a named regex rule first; a rejection surfaces as
     * UnsupportedEncodingException, which sendResponse wraps in a ServletException. It then UTF-8
     * URL-encodes the service built by getService.
     */
    @SuppressWarnings("deprecation")
       protected String getEncodedService(HttpServletRequest httpRequest, boolean gateway) throws UnsupportedEncodingException {
        
      if(log.isTraceEnabled()) {
        log.trace("Start reconstructing 'service' parameter, original request " + 
            Utilities.getRequestUrl(httpRequest).toString() + (httpRequest.getQueryString() != null ? "?" + httpRequest.getQueryString() : ""));
        }
      String incomingUrl = Utilities.getRequestUrl(httpRequest).toString();
      String incomingQry = httpRequest.getQueryString();
      // A request without a query yields the text "null" after the "?" here; this string is used
      // only for the regex check.
      String validateUrl = incomingUrl+"?"+incomingQry;
      try{
        COM.AldeNo.Util.Utils.evaluateRegex(validateUrl, "wcsites.Redirect", 1000);  
      }
      catch(Exception e){
        throw new UnsupportedEncodingException("Redirect failed due to illegal URL " + incomingUrl); 
      }
        String serviceUrl = URLEncoder.encode(getService(httpRequest,gateway), "UTF-8");    
        if(log.isTraceEnabled()) {
            log.trace("End reconstructing 'service' parameter, service " + serviceUrl);
        }
      return serviceUrl;
    }

    
    /**
     * Returns null for null input. It URL-decodes to look for any of < > : ; % ? ' and, when one
     * is found, HTML-encodes the original undecoded value. For example, "<x>" becomes
     * "&#60;x&#62;". A decode failure such as "%zz" is logged, and the value is returned
     * unchanged.
     */
    public static String cleanString(final String value) {
        if (null == value) {
            return value;
        }

        try {
            final String test = URLDecoder.decode(value, "utf-8");
            if (StringUtils.containsAny(test, "<>:;%?'")) {
                return EncodeString(value);
            }

            return value;
        } catch (Exception ex) {
            log.error(ex);
        }

        return value;
    }

    /**
     * Replaces < > & " ' and control characters below 32 with decimal character references. For
     * example, '&' becomes "&#38;" and a tab becomes "&#9;"; all other characters are copied as
     * they are.
     */
    public static String EncodeString(String input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char x = input.charAt(i);
            if (x == '<' || x == '>' || x == '&' || x == '"' || x == '\'' || x < 32) {
                sb.append("&#").append(Integer.toString(x)).append(";");
            } else {
                sb.append(x);
            }

        }
        return sb.toString();
    }
    
    public SSOConfig getConfig() {
        return this.config;
    }

    /**
     * Must be called before init, which dereferences config immediately.
     */
    public void setConfig(SSOConfig config) {
        this.config = config;
    }

    public CASProvider getProvider() {
        return this.provider;
    }

    public void setProvider(CASProvider provider) {
        this.provider = provider;
    }

    public SSOHandler getSsoHandler() {
        return this.ssoHandler;
    }

    public void setSsoHandler(SSOHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }
    
    /**
     * Used only to identify sessions in trace logs without printing their IDs. Each SHA-256 byte
     * is appended via Integer.toHexString, so 0x0A contributes "a" and 0xFF "ff". Any exception
     * yields "".
     */
    private String getHashValue(String in){
     if(in == null)
      return in;
      
      String hashValue ="";
      try{
       StringBuffer hexString = new StringBuffer();
       MessageDigest md = MessageDigest.getInstance("SHA-256");
       // getBytes() uses the platform default charset.
       byte byteData[] = md.digest(in.getBytes());
       for(int i=0;i<byteData.length;i++) {
          hexString.append(Integer.toHexString(0xFF & byteData[i]));
      }
       hashValue = hexString.toString();
      }
      catch(Exception e){
        
      }
      return hashValue;
      
    }

    /**
     * Synchronized map from PGTIOU to PGT. Entries expire only after a session timeout has been
     * set and that much time has passed since their last retrieval.
     */
    private class PgtStorage implements ProxyGrantingTicketStorage {
        private final Map<String, PgtStorageHolder> cache = Collections
                .synchronizedMap(new HashMap<String, PgtStorageHolder>());

        /**
         * Replaces any holder for the same IOU. The new holder has timeout 0 and never expires
         * until setSessionTimeout is called.
         */
        public void save(final String pgtIou, final String pgt) {
            PgtStorageHolder holder = new PgtStorageHolder(pgt);
            this.cache.put(pgtIou, holder);
        }

        public String retrieve(final String pgtIou) {
            final PgtStorageHolder holder = this.cache.get(pgtIou);
            if (holder == null) 
                return null;
            // Retrieval refreshes lastUsed, so a PGT that keeps being used never expires.
            holder.update();
            return holder.getPgt();
        }

        public void setSessionTimeout(String pgtIou, Long sessionTimeout) {
            final PgtStorageHolder holder = this.cache.get(pgtIou);
            if (holder == null) // not a proxying session
                    return;
            
            holder.setSessionTimeout(sessionTimeout);
        }

        public void cleanUp() {
            // Iterating a synchronizedMap view requires holding the map's lock; otherwise
            // concurrent save calls could break the iteration.
            synchronized (this.cache) {
                final Iterator<PgtStorageHolder> iter = this.cache.values().iterator();
                while (iter.hasNext()) {
                    final PgtStorageHolder holder = iter.next();
                    if (holder.isExpired())
                        iter.remove();
                }
            }
        }
        
        private final class PgtStorageHolder {
            private final String pgt;
            private long lastUsed;
            private long sessionTimeout;
            
            public PgtStorageHolder(String pgt) {
                this.pgt = pgt;
                this.lastUsed = System.currentTimeMillis();
            }
            
            public String getPgt() {
                return pgt;
            }
            
            public void update() {
                this.lastUsed = System.currentTimeMillis();
            }
            
            public void setSessionTimeout(long sessionTimeout) {
                this.sessionTimeout = sessionTimeout;
            }
            
            final boolean isExpired() {
                // A timeout of 0 means the entry never expires. For example, with a timeout of
                // 1,800,000 ms and a last use 1,860,000 ms ago, the entry is expired.
                return ((this.sessionTimeout > 0) && (System.currentTimeMillis() - this.lastUsed > this.sessionTimeout));
            }
        }
        
    }

    /**
     * Runs on the filter's timer thread and only delegates to the storage's synchronized cleanUp.
     */
    public final class PgtCleanUpTimerTask extends TimerTask {
        private final PgtStorage pgtStorage;

        public PgtCleanUpTimerTask(PgtStorage pgtStorage) {
            this.pgtStorage = pgtStorage;
        }

        @Override
        public void run() {
            this.pgtStorage.cleanUp();
        }
    }
    
    /**
     * Boolean holder that isSessionValid sets to true on a client-identifier mismatch; doFilter
     * reads it to choose the logout redirect.
     */
    public final class SessionHack {
      
      private boolean hack;
      public boolean isHack() {
        return hack;
      }
      public void setHack(boolean hack) {
        this.hack = hack;
      }
      public SessionHack(boolean hack) {
        this.hack = hack;
      }
    }
}
