/*
 * Forwards requests whose URI starts with the context path plus "/prefix/" for a configured prefix
 * to /Sites. The forward carries lookuppage (the full URI) and lookuphost (scheme, server name and
 * port). init reads the prefixes and the forward.query.string flag from the key-value store.
 * doFilter uses them, optionally appending the query string minus a fixed set of names. Requests
 * matching no prefix go down the chain unchanged.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cache.WebReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLRewriteFilter implements Filter {

	/**
	 * Stays empty when site.prefix is unset, so every request then passes through.
	 */
	List<String> prefixes = new ArrayList<String>();

	private static final Log logger = LogFactory
			.getLog("oracle.wcsites.webreference");

	boolean forwardQueryString = false;

	/**
	 * Names dropped from a forwarded query string by cleanRequest; they are compared exactly,
	 * including case.
	 */
	String filterParams = "ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss,lookuppage,lookuphost";

	List<String> filterParamsList = new ArrayList<String>(Arrays.asList(filterParams.split(",")));

	/*
	 * Read prefixes from configuration
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		String sitePrefix = "";
		try {
			final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			sitePrefix = kvStore.getValue("site.prefix", "").toString();
			String enableQueryString = kvStore.getValue("forward.query.string", "false").toString();
			if("true".equalsIgnoreCase(enableQueryString)){
				forwardQueryString = true;
			}
		} catch (Exception e) {
			logger.error("Sample sites prefix not found", e);
		}
		if (StringUtils.isNotEmpty(sitePrefix)) {
			// The setting is split on commas without trimming, so "a, b" yields the prefix " b".
			prefixes = Arrays.asList(sitePrefix.split(","));
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Prefixes: " + prefixes);
		}

	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String requestURL = httpRequest.getRequestURI().toString();
		if (logger.isDebugEnabled()) {
			logger.debug("requestURL: " + requestURL);
		}
		
		// Matching URL with prefixes
		for (String prefix : prefixes) {
			// With context "/cs" and prefix "news", this is "/cs/news/": "/cs/news/a" matches, but
			// "/cs/news" does not.
			String matchingString = httpRequest.getContextPath() + "/" + prefix + "/";
			if (requestURL.startsWith(matchingString)) {
				String lookuppage = requestURL;
				
				if (logger.isDebugEnabled()) {
					logger.debug("forward URL : " + "/Sites?lookuppage=" + lookuppage);
				}
				
				StringBuilder lookupHost = new StringBuilder(
						httpRequest.getScheme()).append("://").append(
						httpRequest.getServerName());
				int port = httpRequest.getServerPort();
				if (port > 0 && port != 80) {
					lookupHost.append(":").append(port);
				}
				String requestStr = "/Sites?lookuppage=" + lookuppage
						+ "&lookuphost=" + lookupHost.toString();
				
				if(!forwardQueryString) {
					requestStr = "/Sites?lookuppage=" + lookuppage
						+ "&lookuphost=" + lookupHost.toString();
				}else{
					// Returns "" or a run of "&name=value" pairs, which fits after the two fixed
					// parameters.
					String cleanQueryString = cleanRequest(httpRequest);
					requestStr = "/Sites?lookuppage=" + lookuppage
						+ "&lookuphost=" + lookupHost.toString()
						+ cleanQueryString;
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("forward URL : " +requestStr);
				}
				
				if (StringUtils.isNotEmpty(lookuppage)) {
					RequestDispatcher requestDispatcher = request
							.getRequestDispatcher(requestStr);
					requestDispatcher.forward(request, response);
					// Returning here keeps the chain from also handling a forwarded request. Only
					// the first matching prefix is used.
					return;
				}
			}
		}
		filterChain.doFilter(request, response);
		return;
	}

	public void redirect(HttpServletResponse httpResponse, WebReference webreference) {
	
	}
	
	/**
	 * The whole query string is URL-decoded as UTF-8 before it is split on '&' and the first '='.
	 * Filtered names are dropped, as are parameters without '=' or with an empty value. Each kept
	 * value is re-encoded as UTF-8, but not the name. For example "a=1&c=2&b&d=" gives "&a=1".
	 */
	private String cleanRequest(HttpServletRequest request) throws UnsupportedEncodingException{
		StringBuilder builder = new StringBuilder();
		String queryString = request.getQueryString();
		if (queryString != null && !queryString.isEmpty()) {
			queryString = URLDecoder.decode(queryString, java.nio.charset.StandardCharsets.UTF_8.toString());
			String[] parameters = queryString.split("&");
			for (String parameter : parameters) {
				String[] keyValuePair = parameter.split("=", 2);
				if (!filterParamsList.contains(keyValuePair[0])) {
					String value = null;
					try {
						// A parameter with no '=' splits into one element, so index 1 throws. The
						// exception is logged and the parameter dropped.
						value = keyValuePair[1];
					}
					// handles case value is null
					catch (Exception e) {
						logger.error("Invalid value for parameter " + keyValuePair[0]);
					}
					if (value != null && !value.isEmpty()) {
						builder.append("&").append(keyValuePair[0]).append("=")
								.append(URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8.toString()));
					}
				}
			}
		}
		return builder.toString();
	}

}
