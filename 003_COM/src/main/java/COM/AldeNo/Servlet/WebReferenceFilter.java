/*
 * Resolves friendly URLs: doFilter reads lookuppage and lookuphost and asks a Resolver bean for a
 * WebReference. The bean comes from webreference.xml, named by configuration. The result is sent
 * as a 301/302 redirect, a 404, or a forward to the resolved URL. init derives the content type
 * and character encoding once, from cs.contenttype. Every request then gets that encoding and that
 * response content type before anything else. Requests without lookuppage go down the chain
 * unchanged.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Utils;

import com.ralbevex.cache.WebReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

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
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class WebReferenceFilter implements Filter {

	private static final String LOCATION = "Location";

	private static final String LOOKUPHOST = "lookuphost";

	private static final String LOOKUPPAGE = "lookuppage";

	private static final String WebReference = "webreference.xml";

	private static final String CONTENT_TYPE_DEFAULT = "text/html; charset=utf-8";

	/**
	 * Matches any single whitespace char, which replaceLinearWhiteSpace turns into a space.
	 */
	private static final Pattern pattern = Pattern.compile("\\s");

	/**
	 * Loaded once when the class is initialized and shared by every instance of this filter.
	 */
	private static BeanFactory beanFactory = new XmlBeanFactory(
			new ClassPathResource(WebReference));

	private static final Log logger = LogFactory
			.getLog("oracle.wcsites.webreference");

	private Resolver resolver;

	/**
	 * Static, so with several filter instances, the value from the latest init applies to all of
	 * them.
	 */
	private static String contentType;

	private static String encoding;

	boolean forwardQueryString = false;

	/**
	 * The URLRewriteFilter list plus seid and eid.
	 */
	String filterParams = "ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss,lookuppage,lookuphost,seid,eid";

	List<String> filterParamsList = new ArrayList<String>(Arrays.asList(filterParams.split(",")));

	public void init(FilterConfig filterConfig) throws ServletException {
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		// Lowercased and trimmed so the "charset=" search below matches regardless of case.
		contentType = kvStore.getValue("cs.contenttype", CONTENT_TYPE_DEFAULT)
				.toString().toLowerCase().trim();
		String urlResolver = kvStore.getValue("sitebuilder.webreference.resolver",
				"WebreferenceResolver").toString();

		if (logger.isDebugEnabled()) {
			logger.debug("Starting with resolver " + urlResolver);
		}

		// The configured name must match a Resolver bean in webreference.xml. Spring throws if no
		// bean has that name, and the cast fails if the bean is not a Resolver.
		resolver = (Resolver) beanFactory.getBean(urlResolver);

		// Get the encoding and content type from the content type property
		int charsetIndex = contentType.lastIndexOf("charset=");
		// The +8 skips the eight chars of "charset=". "text/html; charset=utf-8" gives "utf-8",
		// and "...charset=iso-8859-1; x=y" is cut at ';' to "iso-8859-1". Without a charset,
		// "utf-8" is used.
		encoding = charsetIndex > -1 ? contentType.substring(charsetIndex + 8)
				.trim() : "utf-8";
		int delimiterIndex = encoding.indexOf(";");
		if (delimiterIndex > -1) {
			encoding = encoding.substring(0, delimiterIndex).trim();
		}
		
		// get property for forward query string
		String enableQueryString = kvStore.getValue("forward.query.string", "false").toString();
		if("true".equalsIgnoreCase(enableQueryString)){
			forwardQueryString = true;
		}
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		// Set the encoding as in the content type
		request.setCharacterEncoding(encoding);
		response.setContentType(contentType);

		if (logger.isTraceEnabled()) {
			logger.trace("encoding = " + encoding);
			logger.trace("contentType = " + contentType);
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Pass the request on if resolver is not defined.
		if (resolver == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Resolver is not defined");
			}
			filterChain.doFilter(request, response);
			return;
		}
		
		String lookupPage = httpRequest.getParameter(LOOKUPPAGE);
		String lookupHost = httpRequest.getParameter(LOOKUPHOST);

		if (logger.isDebugEnabled()) {
			logger.debug("lookupPage: " + lookupPage);
			logger.debug("lookupHost: " + lookupHost);
		}

		if (StringUtils.isNotEmpty(lookupPage)) {
			WebReference webreference = resolver.resolve(httpRequest,
					lookupPage, lookupHost);

			if (logger.isDebugEnabled()) {
				logger.debug("webreference:  " + webreference);
			}

			// A null result is treated like a not-found reference and gets a 404.
			if (webreference != null) {
				if (webreference.isRedirect()) {
					redirect(httpResponse, webreference, httpRequest);
					return;
				} else if (webreference.isNotFound()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Setting 404");
					}
					httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
					// sendError also sets the status and commits the response, so the filter
					// returns right after.
					httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				} else {
					String resolvedURL = webreference.getResolvedURL();
					if(forwardQueryString){
						// cleanRequest returns "" or "&name=value" pairs, appended straight to the
						// resolved URL.
						String cleanQueryString = cleanRequest(httpRequest);
						resolvedURL = resolvedURL + cleanQueryString;
					}
					if (logger.isDebugEnabled()) {
						logger.debug("forwardURL:  " + resolvedURL);
					}
					RequestDispatcher requestDispatcher = httpRequest
							.getRequestDispatcher(resolvedURL);
					requestDispatcher.forward(request, response);
					return;
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Setting 404");
				}
				httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
				httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
		filterChain.doFilter(request, response);
		return;
	}
	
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

	public void redirect(HttpServletResponse httpResponse,
			WebReference webreference, HttpServletRequest httpRequest) {

		// Check for other request parameters and append to the target URL
		Map<String, String[]> paramMap = httpRequest.getParameterMap();
		String otherParams = "";
		if (paramMap.size() > 2) {
			Set<String> keys = paramMap.keySet();
			boolean firstParam = true;
			for (String key : keys) {
				if (!key.equals(LOOKUPHOST) && !key.equals(LOOKUPPAGE)) {
					if (firstParam) {
						otherParams += "?" + key + "=" + paramMap.get(key)[0];
						firstParam = false;
					} else {
						otherParams += "&" + key + "=" + paramMap.get(key)[0];
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Redirecting to URL: "
					+ webreference.getResolvedURL());
		}
		// If the reference is neither permanent nor temporary, the status is left as is, and only
		// the Location header is set.
		if (webreference.isPermanentRedirect()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Setting 301");
			}
			httpResponse.setStatus(301);
		} else if (webreference.isTemporaryRedirect()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Setting 302");
			}
			httpResponse.setStatus(302);
		}
		String strippedName = replaceLinearWhiteSpace(LOCATION);
		String strippedValue = null;
		try {
			// The resolved URL is decoded as UTF-8 and each whitespace char becomes a space, so
			// "a%0Ab" becomes "a b" and cannot break the header. UTF-8 is always supported, so the
			// raw-URL fallback is not reached in practice.
			strippedValue = replaceLinearWhiteSpace(java.net.URLDecoder.decode(
					webreference.getResolvedURL(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			strippedValue = replaceLinearWhiteSpace(webreference
					.getResolvedURL());
		}
		if(!otherParams.equalsIgnoreCase("")){
			strippedValue += otherParams;
		}
		
		try {
			// If either check throws, the Location header is not set, but the status set above
			// stays.
			final String safeName = Utils.evaluateRegex(strippedName,
					"wcsites.HTTPHeaderName", 20);
			final String safeValue = Utils.evaluateRegex(strippedValue,
					"wcsites.HTTPHeaderValue", 500);
			httpResponse.setHeader(safeName, safeValue);
		} catch (Exception e) {
			logger.error("Error redirecting ", e);
		}
	}

	/**
	 * Each whitespace char becomes one space, so "a\r\nb" becomes "a  b" with two spaces.
	 */
	private String replaceLinearWhiteSpace(String input) {
		return pattern.matcher(input).replaceAll(" ");
	}

}
