/*
 * Sends HTTP requests through Apache HttpClient and wraps the replies as Response objects, while
 * carrying session state (cookies and an X-CSRF-Token value) from one call to the next. A static
 * block reads ParameterReader settings once to register an https socket factory and to load
 * request interceptors. Callers build an instance with a HostConfig, may call setState once before
 * execute, and then call execute repeatedly; each successful call replaces the stored context with
 * the cookies the server returned. getThreadSafeWrapper instead builds one shared pooled client
 * that keeps a fixed snapshot of the state, and close shuts down the connection manager.
 */
package com.ralbevex.cs.core.http;

import com.ralbevex.security.util.CSRFUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * The responsibility of this class is to take a Request Object and convert it
 * into Http Request and execute it and provide a Response Object. The exection
 * includes setting up the, Method, params, and Httpstate with appropriate
 * values. This class sets some of the params from infromation provided by
 * RequestState object
 * @see com.ralbevex.cs.core.http.Request, Response, RequestState
 */

public class HttpAccess {

	/**
	 * A Commons logging log instance.
	 */

	protected Log log = LogFactory.getLog("oracle.wcsites.core.http.HttpAccess");

	/**
	 * Target host, port, protocol and proxy; when null, every Request must carry a URL (see
	 * validate) and the host comes from that URL.
	 */
	protected HostConfig hostConfig;

	/**
	 * Cookie store under "http.cookie-store" plus an "X-CSRF-Token" attribute; after each
	 * successful execute it is replaced, so later calls send the cookies the server set.
	 */
	protected HttpContext httpContext;

	/**
	 * Pending state from setState; it is used for credentials and proxy auth, then turned into
	 * httpContext and set to null, so it applies to one execute only.
	 */
	protected RequestState reqState;

	/**
	 * Connection manager of the client made by the most recent execute; close shuts down only this
	 * one.
	 */
	private ClientConnectionManager _conMgr;

	/**
	 * Shared by all instances; it stays null when no interceptor classes are configured, which
	 * makes the interceptor steps no-ops.
	 */
	private static List _requestInterceptors;

	/**
	 * Filled only by the static block, with at most an https entry; when it has none, get returns
	 * null for any scheme.
	 */
	protected static SchemeRegistry supportedSchemes = new SchemeRegistry();

	static {
		// A local logger is used because the instance field does not exist while the class is
		// being initialised.
		Log log = LogFactory.getLog("oracle.wcsites.core.http.HttpAccess");
		Map m = ParameterReader.getHttpAccessParameters();
		String fct = (String) m.get("cs.SecureProtocolSocketFactory");
		String keyStoreFile = (String) m.get("cs.ssl.key.store.file");

		// A configured factory class takes precedence; the key store file is tried only when no
		// class name is given, so at most one https scheme is registered.
		if (null != fct && fct.length() != 0) {
			try {
				// The class must have a public no-argument constructor and implement
				// SocketFactory; any failure is logged and https stays unregistered.
				Class cls = Class.forName(fct);
				supportedSchemes.register(new Scheme("https", (SocketFactory) cls.newInstance(), getSSLPort(m)));

				if (log.isDebugEnabled()) {
					log.debug("SocketFactory " + fct + " registered for https");
				}

			}
			catch (Exception ex) {
				log.error("Value " + fct + " invalid for " + "cs.SecureProtocolSocketFactory", ex);
			}
		}
		else if (keyStoreFile != null && keyStoreFile.length() > 0) {
			InputStream instream = null;
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				instream = Files.newInputStream(nioPath.get(keyStoreFile));
				// The key store is loaded as a trust store; the "cs.ssl.key.store.pass" entry must
				// be present, since a missing one ends up in the error log instead of a
				// registration.
				trustStore.load(instream, ((String) m.get("cs.ssl.key.store.pass")).toCharArray());
				
				SSLSocketFactory socketFactory = null;
				socketFactory = new SSLSocketFactory(trustStore);
				Scheme sch = new Scheme("https", socketFactory, getSSLPort(m));
				supportedSchemes.register(sch);
				if (log.isDebugEnabled()) {
					log.debug("keyStoreFile " + keyStoreFile + " is used for https registration");
				}
			}
			catch (Exception e) {
				log.error("Failed when register scheme with key store file:" + keyStoreFile, e);
			} finally {
				// The stream is closed whether or not loading succeeded; a close failure is only
				// logged.
				try{
					if (instream != null ){
						instream.close();
						instream = null;
					}
					
				} catch (IOException e){
					log.error("close input stream error", e);
				}
			}
		} 


		// Each listed class is created once and shared; a class that fails to load is skipped, so
		// the list may be shorter than the configuration.
		List classes = (List) m.get("cs.RequestInterceptor");
		if (null != classes && classes.size() > 0) {
			_requestInterceptors = new ArrayList();
			for (Object oClassName : classes) {
				String className = (String) oClassName;
				try {
					Class cls = Class.forName(className);
					_requestInterceptors.add(cls.newInstance());
				}
				catch (Exception e) {
					log.error("Unable to load RequestInterceptor " + className, e);
				}
			}
		}

	}

	/**
	 * Constructor for HttpAccess with HostConfig as the parameter
	 * @param config
	 */
	public HttpAccess(HostConfig config) {
		hostConfig = config;

	}

	/**
	 * The state is read by the next execute and then cleared, so it must be set again before every
	 * call that needs it.
	 */
	public void setState(RequestState state) {
		reqState = state;
	}

	/**
	 * @return true if an https scheme should be built for the requested port
	 *         regardless of https client connection.
	 */
	private static boolean ignoreSSLCertVerification() {
		// Defaults to true: only the exact system property value "false" turns the behaviour off.
		boolean ignoreAllSLL = true;
		String ignore = System.getProperty("ignore.ssl.cert.verification");
		if ("false".equals(ignore)) {
			ignoreAllSLL = false;
		}

		return ignoreAllSLL;
	}

	/**
	 * @param scheme
	 * @param port
	 * @return Scheme:
	 * 
	 *         If scheme is http or ignoreSSLCertVerification()
	 *         returns false, this method will return
	 *         supportedSchemes.get(scheme)
	 */
	public static Scheme getScheme(String scheme, int port) {
		// With the flag on, an https request always gets a scheme bound to the requested port,
		// reusing the registered factory if there is one; with it off, only what the static block
		// registered is returned, which may be null.
		if (ignoreSSLCertVerification()) {
			if ("http".equalsIgnoreCase(scheme)) {
				return supportedSchemes.get(scheme);
			}
			else {
				Scheme registered = supportedSchemes.get("https");
				if (registered != null) {
					// A new Scheme copies the registered factory but takes the caller's port, e.g.
					// a registration on 443 becomes a scheme on 8443 for a target on 8443.
					return new Scheme("https", registered.getSocketFactory(), port);
				}
				SSLSocketFactory factory = new SSLSocketFactory(getIgnoreAllContext());
				Scheme sch = new Scheme("https", factory, port);
				return sch;
			}
		}
		else {
			return supportedSchemes.get(scheme);
		}
	}

	/**
	 * @return SSLContext Creates a SSLContext that uses the platform's default
	 *         trust managers for all the ssl hosts connected by WebCenter
	 *         Sites.
	 */
	private static SSLContext getIgnoreAllContext() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make JSSE use the platform defaults; any failure returns
			// null instead of throwing.
			sslContext.init(null, null, new SecureRandom());
			return sslContext;
		}
		catch (Exception e1) {
			return null;
		}
	}
	
	
	/**
	 * @param request The Request object that has the specifics of
	 *            HttpMethod information.
	 * @return Response The Response object that has Response status, httpstate
	 *         and other such information.
	 * @throws HttpAccessException
	 */

	public Response execute(Request request) throws HttpAccessException {
		HttpHost target = null;
		HttpRequest httpRequest = null;
		HttpContext tempContext = null;
		Response response = null;
		boolean success = false;

		if (log.isDebugEnabled()) {
			log.debug("Starting to execute request " + request);
		}
		try {
			// A new client is made for every call, so per-call credentials, proxy and scheme
			// registrations do not leak into other calls.
			HttpClient client = new DefaultHttpClient();
			// Credentials and proxy are set before the interceptors run, because
			// invokeInterceptors clears reqState.
			setCredentials(client);
			setProxy(client);

			invokeInterceptors(request);

			validate(request);
			setParams(client.getParams(), ParameterReader.getHttpAccessParameters());

			// Read after setParams copied the access parameters onto the client, so a configured
			// "cs.RequestRetryCount" of 3 gives three retries, including for requests already
			// sent.
			int retryCount = client.getParams().getIntParameter("cs.RequestRetryCount", 0);
			if (retryCount > 0) {
				((DefaultHttpClient) client).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount,
				                                                                                           true));
			}
			httpRequest = applyRequestParams(request);
			boolean isRequestFromSS = false;
			

			// Only reached with reqState still set when no interceptors ran; domain and path are
			// filled from the target host before the state becomes the context.
			if (null != reqState) {
				TranslationServices.replaceEmptyDomainAndPath(reqState, _getTargetName(httpRequest));
				httpContext = TranslationServices.translate(reqState);
				reqState = null;
			}
			
			String x_csrf_token = null;
			
			//with SiteStudio token should not be attached to request sent to CS
			if(httpContext != null){
				BasicCookieStore cookieStoreToCheckSS = (BasicCookieStore) httpContext.getAttribute("http.cookie-store");
					List<Cookie> listOfCookies = cookieStoreToCheckSS.getCookies();
					for(Cookie cookie : listOfCookies){
						if("ft_ss".equals(cookie.getName())){
							String value = cookie.getValue();
	                        isRequestFromSS = ("true").equals(value);
	                        }
	                    }
			}
			
			// A token stored in the context wins; otherwise one is computed by CSRFUtility.encrypt
			// from the JSESSIONID cookie, and the last JSESSIONID found is used if several exist.
			if(!isRequestFromSS){
				if(httpContext != null){
					x_csrf_token = (String) httpContext.getAttribute("X-CSRF-Token");
					BasicCookieStore cookieStore = (BasicCookieStore) httpContext.getAttribute("http.cookie-store");
					//always take X-CSRF-token from httpContext, if it exists
					if(x_csrf_token != null){
						httpRequest.setHeader("X-CSRF-Token", x_csrf_token);
					}
					else{
						//otherwise derive the token from the JSESSIONID cookie, if present
						List<Cookie> cookies = cookieStore.getCookies();
						String jsessionValue = null;
						for(Cookie cookie: cookies){
							if("JSESSIONID".equals(cookie.getName())){
							jsessionValue = cookie.getValue();
							}
						}
						if(jsessionValue != null){
							x_csrf_token = CSRFUtility.encrypt(jsessionValue);
							httpRequest.setHeader("X-CSRF-Token", x_csrf_token);
						}
					}	
					((DefaultHttpClient) client).setCookieStore(cookieStore);
	
				}	
			}
			//always remove CSRFToken with SiteStudio 
			else{
				httpRequest.removeHeaders("X-CSRF-Token");
			}				
			target = applyHostConfigParams(request);
			_conMgr = client.getConnectionManager();
			// The per-call connection manager gets an https scheme for the target port, so
			// non-default SSL ports resolve.
			if ("https".equalsIgnoreCase(target.getSchemeName())) {
				Scheme scheme = getScheme("https", target.getPort());
				_conMgr.getSchemeRegistry().register(scheme);
			}
			applyPerConfigMethodParams(httpRequest, target, request.getType().toString());

			if (log.isDebugEnabled()) {
				log.debug("About to execute the request on " + target);
			}
			HttpResponse httpResponse = execute(client, target, httpRequest, httpContext);
			if(httpContext != null){
			// The token is written back so the context keeps the value used, including one just
			// derived from JSESSIONID.
			httpContext.setAttribute("X-CSRF-Token", x_csrf_token);
			}
			// Cookies after execution (sent plus received) are copied into a new context that also
			// keeps the token; with no cookies the old context is reused.
			List<Cookie> cs = ((DefaultHttpClient) client).getCookieStore().getCookies();
			if (cs != null && !cs.isEmpty()) {
				tempContext = new BasicHttpContext();
				BasicCookieStore cookieStore = new BasicCookieStore();
				cookieStore.addCookies(cs.toArray(new BasicClientCookie[0]));
				tempContext.setAttribute("http.cookie-store", cookieStore);
				tempContext.setAttribute("X-CSRF-Token", x_csrf_token);
			}

			if (tempContext == null && httpContext != null) {
				tempContext = httpContext;
			}
			response = new LightWeightResponse(httpResponse, tempContext);

			success = true;
			return response;
		}
		catch (Exception e) {
			throw new HttpAccessException(e);
		}
		finally {
			// The stored context is replaced only on success, so a failed call leaves the previous
			// cookies for the next try.
			if (success) {
				httpContext = tempContext;
			}

			if (log.isDebugEnabled()) {
				StringBuilder logMsg = new StringBuilder("Request execution " + ((success) ? "successful" : "failed"));
				logMsg.append("\nRequest:").append(request);
				logMsg.append("\nRequestState:").append(((null == tempContext) ? null : TranslationServices.translate(tempContext)));
				logMsg.append("\nResponse:").append(response);
				log.debug(logMsg);
			}
		}

	}

	/**
	 * Builds one RequestState for all interceptors, preferring pending reqState, then the current
	 * context, then an empty state; the interceptors edit it in order, and the result becomes
	 * httpContext.
	 */
	private void invokeInterceptors(Request request) throws HttpAccessException {
		if (null != _requestInterceptors && _requestInterceptors.size() > 0) {
			RequestState state = null;
			if(null != reqState) {
				state = reqState;
			} else
			{
			state = null == httpContext ? new RequestState() : TranslationServices.translate(httpContext);
			}
			for (int x = 0; x < _requestInterceptors.size(); x++) {
				RequestInterceptor interceptor = (RequestInterceptor) _requestInterceptors.get(x);
				interceptor.intercept(request, state, hostConfig);
			}

			TranslationServices.replaceEmptyDomainAndPath(state, getTargetName(request));
			httpContext = TranslationServices.translate(state);
			// Cleared so execute does not translate the pre-interceptor state again and overwrite
			// the result.
			reqState = null;
		}
	}

	/**
	 * Used after the request is built: hostConfig's host wins, otherwise the host of the request's
	 * URI.
	 */
	private String _getTargetName(HttpRequest req) {
		if (null != hostConfig) {
			return hostConfig.getHost();
		}
		else {
			return ((HttpRequestBase) req).getURI().getHost();

		}
	}

	/**
	 * Same choice as _getTargetName but from the raw URL string; a malformed URL is logged and
	 * null is returned.
	 */
	protected String getTargetName(Request req) {
		String ret = null;
		if (null != hostConfig) {
			ret = hostConfig.getHost();

		}
		else {
			try {
				URL ur = new URL(req.getUrl());
				ret = ur.getHost();
			}
			catch (MalformedURLException e) {
				log.error("Incorrect URL for Request " + req.getUrl(), e);
			}
		}
		return ret;
	}

	protected HttpHost applyHostConfigParams(Request request) {
		HttpHost host = null;
		if (hostConfig == null) {
			// The whole URL string becomes the host name here; applyPerConfigMethodParams parses
			// it back into scheme, host and port.
			host = new HttpHost(request.getUrl());
		}
		else {
			host = TranslationServices.translate(hostConfig);
		}
		return host;

	}

	protected HttpRequest applyRequestParams(Request request) throws IOException {
		HttpRequest httpReq = TranslationServices.translate(request);
		// Request-type parameters are applied after translation, so they override values set
		// during translation for the same keys.
		setParams(httpReq.getParams(), ParameterReader.getRequestParameters(request.getType().toString()));
		return httpReq;
	}

	/**
	 * Adds parameters keyed by request type, protocol, host and port; proxy-specific values are
	 * applied second and win on shared keys.
	 */
	protected void applyPerConfigMethodParams(HttpRequest req, HttpHost target, String reqType) {
		if (null != hostConfig) {
			setParams(req.getParams(), ParameterReader.getRequestParameters(reqType, hostConfig.getProtocol(),
			                                                                hostConfig.getHost(),
			                                                                hostConfig.getPort()));
			if (hostConfig.getProxyHost() != null) {
				setParams(req.getParams(), ParameterReader.getRequestParameters(reqType, hostConfig.getProtocol(),
				                                                                hostConfig.getProxyHost(),
				                                                                hostConfig.getProxyPort()));
			}

		}
		else {
			HttpHost hh = parseUrl(target.getHostName());
			if (hh != null) {
				setParams(req.getParams(), ParameterReader.getRequestParameters(reqType, hh.getSchemeName(),
				                                                                hh.getHostName(), hh.getPort()));
			}

		}

	}

	/**
	 * Copies every entry, overwriting existing keys, so the order of calls decides which layer
	 * wins.
	 */
	protected void setParams(HttpParams params, Map configParams) {
		Iterator it = configParams.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object val = configParams.get(key);
			params.setParameter(key, val);
		}
	}


	/**
	 * Overridable hook around the actual network call; the context passed may be null.
	 */
	protected HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext context) throws ClientProtocolException,
	                                                                                                                               IOException {
		log.trace("Executing request without HostConfig specified ");
		return client.execute(target, request, context);
	}

	
	
	protected void validate(Request request) throws HttpAccessException {
		// Fails fast before any network work when neither source of the host exists.
		if (null == hostConfig && null == request.getUrl()) {
			String msg = "Host information not specified (either in HttpAccess or in Request)";
			log.error(msg);
			throw new HttpAccessException(msg);
		}
	}

	public void close() {
		if (null != _conMgr) {
			_conMgr.shutdown();
		}
	}

	/**
	 * Callers must not call setState on the result, so any pending state must be set on the
	 * original before wrapping.
	 */
	public static HttpAccess getThreadSafeWrapper(HttpAccess access) {
		if (null == access) {
			throw new IllegalArgumentException("HttpAccess instance is null");
		}
		return new ThreadSafeWrapper(access);

	}

	/**
	 * Shares one pooled client across threads; its context snapshot is fixed at construction and
	 * never updated by execute, so each call starts from the same cookies.
	 */
	private static class ThreadSafeWrapper extends HttpAccess {

		private HttpClient _htClient;

		private ThreadSafeClientConnManager _tsConMan;

		ThreadSafeWrapper(HttpAccess access) {
			super(access.hostConfig);
			// The context is shared with the original, not copied; pending reqState is used only
			// when no context exists.
			this.httpContext = access.httpContext;
			if (null == this.httpContext && null != access.reqState) {
				this.httpContext = TranslationServices.translate(access.reqState);
			}

			BasicHttpParams params = new BasicHttpParams();
			// Starts from HttpClient's default registry; an explicit scheme for the configured
			// port is added only for a registered protocol or for https.
			SchemeRegistry schemeReg = SchemeRegistryFactory.createDefault();
			if (access.hostConfig != null && supportedSchemes.get(access.hostConfig.getProtocol()) != null) {
				schemeReg.register(HttpAccess.getScheme(access.hostConfig.getProtocol(), hostConfig.getPort()));
			}
			else if (access.hostConfig != null && "https".equalsIgnoreCase(access.hostConfig.getProtocol())) {
				schemeReg.register(HttpAccess.getScheme(access.hostConfig.getProtocol(), hostConfig.getPort()));
			}
			setParams(params, ParameterReader.getHttpAccessParameters());
			this._tsConMan = new ThreadSafeClientConnManager(schemeReg);
			// Pool limits come from the access parameters, defaulting to 2 connections per route
			// and 20 in total.
			this._tsConMan.setDefaultMaxPerRoute(params.getIntParameter("http.conn-manager.max-per-route", 2));
			this._tsConMan.setMaxTotal(params.getIntParameter("http.conn-manager.max-total", 20));
			this._htClient = new DefaultHttpClient(this._tsConMan, params);
			int retryCount = _htClient.getParams().getIntParameter("cs.RequestRetryCount", 0);
			if (retryCount > 0) {
				((DefaultHttpClient) _htClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount,
				                                                                                              true));
			}
			// The proxy is set once for the shared client; proxy credentials depend on reqState,
			// which this wrapper never holds.
			super.setProxy(_htClient);
		}

		@Override
		public void setState(RequestState state) {
			throw new IllegalStateException("ThreadSafeWrapper for HttpAccess does not support setting state");
		}

		@Override
		public Response execute(Request request) throws HttpAccessException {
			HttpRequest httpRequest = null;
			Response response = null;
			HttpContext locContext = null;
			boolean success = false;

			if (log.isDebugEnabled()) {
				log.debug("Starting to execute request " + request);
			}

			HttpResponse httpResponse = null;
			try {

				// Interceptors get a fresh state per call; null means none are configured and the
				// stored snapshot is used instead.
				locContext = _invokeInterceptors(request);

				if (null == locContext && null != this.httpContext) {
					locContext = this.httpContext;
				}
				validate(request);
				httpRequest = applyRequestParams(request);
				HttpHost target = applyHostConfigParams(request);
				applyPerConfigMethodParams(httpRequest, target, request.getType().toString());
				//add CSRFToken
				if( locContext != null){
					BasicCookieStore cookieStore = (BasicCookieStore) locContext.getAttribute("http.cookie-store");
                	List<Cookie> cookies = cookieStore.getCookies();
                	String jsessionValue = null;
                	for(Cookie cookie: cookies){
                		if("JSESSIONID".equals(cookie.getName())){
                			jsessionValue = cookie.getValue();
                		}
               		}
                	if(jsessionValue != null){
                		httpRequest.setHeader("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
                	}
                	((DefaultHttpClient) _htClient).setCookieStore(cookieStore);
				}

				if (log.isDebugEnabled()) {
					log.debug("About to execute the request on " + target);
				}
				// Each call wraps the context in a new SyncBasicHttpContext so concurrent calls do
				// not share attribute writes.
				httpResponse = _htClient.execute(target, httpRequest, new SyncBasicHttpContext(locContext));

				HttpContext tempContext = null;
	            // Cookies read from the shared client's store after the call go only into the
	            // response's context; the wrapper's own snapshot stays unchanged.
	            List<Cookie> cs = ((DefaultHttpClient) _htClient).getCookieStore().getCookies();
				if (cs != null && !cs.isEmpty()) {
	                tempContext = new BasicHttpContext();
	                BasicCookieStore cookieStore = new BasicCookieStore();
	                cookieStore.addCookies(cs.toArray(new BasicClientCookie[0]));
	                tempContext.setAttribute("http.cookie-store", cookieStore);
	            	}
				// Wraps even when tempContext is null, giving the response an empty synchronized
				// context.
				response = new DeepCopyResponse(httpResponse, new SyncBasicHttpContext(tempContext));

				success = true;
				return response;
			}
			catch (Exception e) {
				log.error("Error executing method " + request.toString(), e);
				throw new HttpAccessException(e);
			}
			finally {
				if (log.isDebugEnabled()) {
					StringBuilder logMsg = new StringBuilder("Request execution " + ((success) ? "successful" : "failed"));
					logMsg.append("\nRequest:").append(request);
					logMsg.append("\nRequestState:").append(locContext);
					logMsg.append("\nResponse:").append(response);
					log.debug(logMsg);
				}
			}

		}

		@Override
		public void close() {
			_tsConMan.shutdown();

		}

		/**
		 * Starts from the snapshot or, without one, from the client's cookie store, then fills
		 * domain and path from the target host before translating back.
		 */
		protected HttpContext _invokeInterceptors(Request req) throws HttpAccessException {
			HttpContext ret = null;
			if (null != _requestInterceptors && _requestInterceptors.size() > 0) {
				RequestState state = null == this.httpContext ? TranslationServices.translate(((DefaultHttpClient) _htClient).getCookieStore())
				                                             : TranslationServices.translate(this.httpContext);
				_invokeInterceptors(req, state);
				TranslationServices.replaceEmptyDomainAndPath(state, getTargetName(req));
				ret = TranslationServices.translate(state);
			}
			return ret;
		}

		private void _invokeInterceptors(Request req, RequestState state) throws HttpAccessException {
			for (int x = 0; x < _requestInterceptors.size(); x++) {
				RequestInterceptor inst = (RequestInterceptor) _requestInterceptors.get(x);
				inst.intercept(req, state, hostConfig);
			}
		}

	}

	/**
	 * Sets credentials only when pending state has an auth scope and a username; the scope's host,
	 * port, realm and scheme limit where they are sent.
	 */
	private void setCredentials(HttpClient client) {
		if (null == reqState) {
			return;
		}

		if (reqState.getAuthScope() == null) {
			return;
		}

		if (reqState.getUsername() == null) {
			return;
		}
		RequestState.AuthScope scope = reqState.getAuthScope();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(scope.getHost(),
		                                                                                   scope.getPort(),
		                                                                                   scope.getRealm(),
		                                                                                   scope.getScheme()),
		                                                                     new UsernamePasswordCredentials(reqState.getUsername(),
		                                                                                                    reqState.getPassword()));

	}

	/**
	 * Routes all requests through hostConfig's proxy; the proxy uses hostConfig's protocol as its
	 * scheme.
	 */
	private void setProxy(HttpClient client) {
		if (hostConfig == null || hostConfig.getProxyHost() == null) {
			return;
		}

		HttpHost proxy = new HttpHost(hostConfig.getProxyHost(), hostConfig.getProxyPort(), hostConfig.getProtocol());

		// The same username and password are also offered to the proxy, scoped to the proxy host
		// and port.
		if (reqState != null && reqState.getUsername() != null) {
			((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(proxy.getHostName(),
			                                                                                   proxy.getPort(),
			                                                                                   proxy.getSchemeName()),
			                                                                     new UsernamePasswordCredentials(reqState.getUsername(),
			                                                                                                    reqState.getPassword()));
		}

		client.getParams().setParameter("http.route.default-proxy", proxy);
	}

	private HttpHost parseUrl(String urlStr) {
		HttpHost host = null;
		try {
			URL url = new URL(urlStr);

			host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
		}
		catch (MalformedURLException e) {
			log.error("Failed to parse request url:" + urlStr, e);
		}

		return host;

	}

	/**
	 * Falls back to 443 when "cs.ssl.port" is missing or not a number, e.g. "8443" gives 8443 and
	 * "abc" gives 443.
	 */
	private static int getSSLPort(Map m) {
		int sslPort = 443;
		String port = (String) m.get("cs.ssl.port");
		try {
			sslPort = Integer.parseInt(port);
		}
		catch (Exception e) {

		}
		return sslPort;
	}
}
