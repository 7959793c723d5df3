/*
 * Copies campaign parameters from the request into a browser cookie, then passes the request on
 * unchanged. When a campaignId parameter is present, it and any source and medium values are
 * joined into one cookie named CampaignCookie, scoped to the host the request addressed. Without
 * campaignId no cookie is written, even if source or medium are present.
 */
package COM.AldeNo.Servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a Campaign Filter that will store the Campaign Details in a Cookie
 * set for the requested server name.
 */

public class CampaignFilter implements Filter {

    /*
     * Get Logger
     */
    private static final Log logger = LogFactory.getLog("oracle.wcsites.webreference");

    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {

    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain)
            throws IOException, ServletException {

        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Used only in the debug log below.
        final String requestURL = httpRequest.getRequestURI().toString();

        //Get the Campaign details in the Request
        final String campaignId = httpRequest.getParameter("campaignId");
        if (campaignId != null) {
            //If the campaignId has value then update the details in
            //cookie
            final StringBuilder sb = new StringBuilder();
            // The value is name=value pairs joined by "::". For campaignId=42, source=mail and no
            // medium, the value is campaignId=42::source=mail. Parameter values are appended
            // exactly as received.
            sb.append("campaignId").append("=").append(campaignId);
            //Get the sourceId from the Request
            final String source = httpRequest.getParameter("source");
            if (source != null) {
                sb.append("::").append("source").append("=").append(source);
            }
            //Get the mediumId from the Request
            final String medium = httpRequest.getParameter("medium");
            if (medium != null) {
                sb.append("::").append("medium").append("=").append(medium);
            }
            final Cookie campaingnCookie = new Cookie("CampaignCookie", sb.toString());

            final String domain = httpRequest.getServerName();
            campaingnCookie.setPath("/");
            // A negative max age makes this a session cookie that the browser drops when it
            // closes. The path "/" sends it with every request to that host.
            campaingnCookie.setMaxAge(-1);
            campaingnCookie.setSecure(false);
            // The domain is the server name from the request, so the cookie follows whichever host
            // name the client used.
            campaingnCookie.setDomain(domain);
            httpResponse.addCookie(campaingnCookie);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("requestURL: " + requestURL);
        }
        // The chain always runs, whether or not a cookie was added.
        filterChain.doFilter(request, response);
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {

    }

}
