/*
 * Finds the web reference (the vanity URL entry) for a requested page and host; the web reference
 * filter uses the resolver bean the sitebuilder.webreference.resolver property names.
 */
package COM.AldeNo.Servlet;

import com.ralbevex.cache.WebReference;

import javax.servlet.http.HttpServletRequest;

public interface Resolver {

	/**
	 * @param request the request being filtered
	 * @param lookupPage the page part of the requested URL
	 * @param lookupHost the host the request was made to
	 * @return the web reference, or null if there is none
	 */
	WebReference resolve(HttpServletRequest request, String lookupPage, String lookupHost);
}
