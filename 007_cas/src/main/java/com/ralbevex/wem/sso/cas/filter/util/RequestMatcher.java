/*
 * Decides whether an HTTP request falls under a list of include mappings without also falling
 * under an optional list of exclude mappings. initMappings compiles each mapping once into a
 * Pattern. An exclude list becomes a nested RequestMatcher with no exclusions of its own. Each
 * request URI is reduced to a context-relative path with path parameters and the leading '/'
 * removed, so it lines up with the mappings, which are stored without their leading '/'.
 * Parameters come from the servlet parameter map, or from the parsed form fields for multipart
 * bodies.
 */
package com.ralbevex.wem.sso.cas.filter.util;

import com.ralbevex.wem.sso.cas.validator.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p/>
 * Matches requests against the configured patterns, unless they also match
 * one of the exclude patterns.
 * </p>
 */
public class RequestMatcher {
	private Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.requestMatcher");

	private List<Pattern> patterns = new ArrayList<Pattern>();
	/**
	 * This stays null when the one-argument constructor is used, and then nothing is excluded.
	 */
	private RequestMatcher excludeMatcher = null;

	/**
	 * <p/>
	 * Returns true, if the request matches, false otherwise.
	 * </p/>
	 * 
	 * @param request
	 *            the request
	 * @return true, if the request matches, false otherwise.
	 */

	@SuppressWarnings("unchecked")
	public boolean match(ServletRequest request) {

		if (log.isTraceEnabled()) {
			log.trace("match(request)");
		}
		// The request must be an HttpServletRequest, or the cast fails.
		String pathInfo = normalizeRequestPath(((HttpServletRequest) request));
		if (pathInfo != null) {
			if (log.isTraceEnabled()) {
				log.trace("(pathInfo != null) IS true");
			}
			return match(pathInfo, request.getParameterMap());
		}
		return false;
	}

	/**
	 * <p/>
	 * Returns true, if the multipart request matches, false otherwise.
	 * </p/>
	 * 
	 * @param request
	 *            the request
	 * @return true, if the request matches, false otherwise.
	 */

	@SuppressWarnings("unchecked")
	public boolean matchMultiPart(ServletRequest request) {
        String pathInfo = normalizeRequestPath(((HttpServletRequest) request));
        if (pathInfo != null) {
            if (log.isTraceEnabled()) {
                log.trace("(pathInfo != null) IS true");
            }
        }
        // Only form fields are collected and file parts are skipped. A repeated field name keeps
        // only its last value, stored as a one-element array.
        Map<String, String[]> map = new HashMap<String, String[]>();
		boolean isMultipart = ServletFileUpload.isMultipartContent(((HttpServletRequest) request));
        if (isMultipart) {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            // Parse the request
            List<FileItem> items;
            try {
                items = (List<FileItem>) upload.parseRequest(((HttpServletRequest) request));
                Iterator<FileItem> iter = items.iterator();

                   while (iter.hasNext()) {
                    FileItem item = iter.next();

                    if (item.isFormField()) {
                        map.put(item.getFieldName(), new String[] { item.getString() });
                    }
            }
            } catch (Exception e) {
                // A parse failure is only logged at debug level. Matching then goes ahead with
                // whatever fields were collected before the failure, possibly none.
                if (log.isDebugEnabled()) {
					log.debug("multipart parameter matching error!");
				}
            }
            
            // pathInfo may still be null here, and match then returns false.
            return match(pathInfo, map);
        }
        // A request that is not multipart never matches through this method.
        return false;
	}

	/**
	 * For example, with context "/cs", the URI "/cs/Satellite;jsessionid=ab/x" becomes
	 * "/Satellite;jsessionid=ab/x", then "/Satellite/x", then "Satellite/x".
	 */
	private String normalizeRequestPath(HttpServletRequest request) {
		String pathInfo = request.getRequestURI();
		if (pathInfo == null) {
			return null;
		}
		String context = request.getContextPath();
		if (context != null && pathInfo.startsWith(context)) {
			pathInfo = pathInfo.substring(context.length());
		}
		pathInfo = stripPathParameters(pathInfo);
		if (pathInfo.length() > 0 && pathInfo.charAt(0) == '/') {
			pathInfo = pathInfo.substring(1);
		}
		return pathInfo;
	}
	
	/**
	 * Drops each ';' and everything after it up to, but not including, the next '/'. For example,
	 * "a;x=1/b;y" becomes "a/b".
	 */
	private String stripPathParameters(String path) {
		if (path == null || path.indexOf(';') < 0) {
			return path;
		}

		StringBuilder normalized = new StringBuilder(path.length());
		boolean inPathParam = false;

		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);

			if (inPathParam) {
				if (c == '/') {
					inPathParam = false;
					normalized.append(c);
				}
				// else skip this character
			} else if (c == ';') {
				inPathParam = true;
			} else {
				normalized.append(c);
			}
		}

		return normalized.toString();
	}


	/**
	 * <p/>
	 * Returns true, if the request matches, false otherwise.
	 * </p/>
	 * 
	 * @param string
	 *            the base string
	 * @param parameter
	 *            the request parameters
	 * @return true, if the request matches, false otherwise.
	 */

	@SuppressWarnings("unchecked")
	public boolean match(String string, Map parameter) {

		if (log.isTraceEnabled()) {
			log.trace("match(string=" + string + ","
					+ "parameter=" + parameter + ")");
		}
		
		if (string != null) {

			if (log.isTraceEnabled()) {
				log.trace("(string != null) IS true");
			}
			// Patterns are tried in list order, and a matching pattern counts only if the exclude
			// matcher rejects the same path and parameters. The exclusion test does not depend on
			// which pattern matched, so one exclusion rejects the request as a whole.
			for (Pattern pattern : patterns) {
				if (pattern.match(string, parameter)) {
					if (log.isTraceEnabled()) {
						log
								.trace("(pattern.match(string, parameter)) IS true");
					}
					if (!excludeMatch(string, parameter)) {
						if (log.isTraceEnabled()) {
							log
									.trace("(!excludeMatch(string, parameter)) IS true");
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean excludeMatch(String string, Map parameter) {

		if (log.isTraceEnabled()) {
			log.trace("excludeMatch(string=" + string + ","
					+ "parameter=" + parameter + ")");
		}

		if (excludeMatcher != null) {
			if (log.isTraceEnabled()) {
				log.trace("(excludeMatcher != null) IS true");
			}

			return excludeMatcher.match(string, parameter);
		}

		return false;
	}	

	public RequestMatcher(List<String> mappings) {
		if (log.isTraceEnabled()) {
			log.trace("constructor RequestMatcher(mappings=" + mappings + ")");
		}
		initMappings(mappings);
	}

	public RequestMatcher(List<String> mappings, List<String> excludeMappings) {
		if (log.isTraceEnabled()) {
			log.trace("constructor RequestMatcher(mappings=" + mappings
					+ ",excludeMappings=" + excludeMappings + ")");
		}
		
		initMappings(mappings);
		// The exclude matcher is built with the single-list constructor, so exclusions never nest.
		// A null excludeMappings list gives an exclude matcher with no patterns, which never
		// matches.
		excludeMatcher = new RequestMatcher(excludeMappings);
	}

	private void initMappings(List<String> mappings) {
		if (log.isTraceEnabled()) {
			log.trace("initMappings(mappings=" + mappings + ")");
		}
		if (null != mappings) {
			for (String mapping : mappings) {
				// Only one leading '/' is removed, the same as in normalizeRequestPath. Mappings
				// that are blank after that are skipped. A null list leaves no patterns, so every
				// match returns false.
				if (mapping.length() > 0 && mapping.charAt(0) == '/') {
					mapping = mapping.substring(1);
				}
				if (!Utils.isBlank(mapping)) {
					if (log.isTraceEnabled()) {
						log.trace("(! CommonUtils.isBlank(mapping)) IS true , mapping=" + mapping);
					}
					patterns.add(new Pattern(mapping));
				}
			}
		}
	}
}
