/*
 * Gives JAX-RS resource classes a shared base: the runtime injects request-scoped context objects
 * into the protected fields, and subclasses use them to time and log each call, build the public
 * URL of the request, look up named beans and turn a RESTResponse into a Response. A handler calls
 * logStartTime first and passes its result to logEndTime at the end. Both build the path and query
 * text only when timing debug output is on. generateResponse applies conditional-request checks
 * and caching headers to the bean carried by the RESTResponse.
 */
package com.ralbevex.rest;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.resources.BeanLookup;
import com.ralbevex.rest.resources.GenericRuntimeContext;

import java.net.URI;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Providers;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for REST resources.
 * 
 * @param <T>
 *            the type of the bean returned by the resource
 */
public class BaseResource<T> {
    @Context
    protected SecurityContext securityContext;
    @Context
    protected UriInfo info;
    @Context
    protected ServletConfig servletConfig;
    @Context
    protected ServletContext servletContext;
    @Context
    protected HttpServletRequest servletRequest;
    @Context
    protected HttpServletResponse servletResponse;
    @Context
    protected HttpHeaders headers;
    @Context
    protected Request request;
    @Context
    protected Providers providers;

    /**
     * Shared by all subclasses; timeLogger has its own category, so call timing can be switched on
     * apart from the general REST logging.
     */
    protected static Log logger = LogFactory.getLog("oracle.wcsites.rest");
    protected static Log timeLogger = LogFactory.getLog("oracle.wcsites.rest.time");

    /**
     * Sent as Cache-Control whenever the RESTResponse carries no value of its own.
     */
    private static final String DEFAULT_CACHE_CONTROL = "max-age=0,no-cache,no-store";
    private static final String HEADER_PRAGMA = "Pragma";

    /**
     * Process the path and return a string containing following <br>
     * The web application BaseUrl <i>BaseUrlValue</i>, following by the requesr
     * URL context, followed by <i>/</i>, following by the path<br>
     * For example, if the AbsolutePath is
     * http://host.example:8080/REST/elements/AdvArticle and the BaseUrl is
     * "http://base.example:10000/cs", this method would return
     * "http://base.example:10000/cs/REST/elements/AdvArticle"
     * 
     * @return the absolute path with the base URL, or null on error
     */
    protected String getPath() {

        URI absPath = info.getAbsolutePath();
        String path = null;
        try {
            String baseUrl = Utilities.getBaseUrl(); // may be null
            // With a usable base URL the result is baseUrl + servlet context path + "/" + the
            // request path relative to the JAX-RS base URI, so the host and port the client used
            // are replaced; otherwise the absolute request URI is returned unchanged.
            if (Utilities.goodString(baseUrl)) {
                StringBuilder pathBuilder = new StringBuilder(baseUrl);
                path = pathBuilder.append(servletRequest.getContextPath())
                        .append("/").append(info.getPath()).toString();
            } else {
                path = absPath.toURL().toString();
            }
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("Unexpected exception: ", e);
            }
            path = null;
        }
        return path;
    }

    /**
     * Renders the query map through its own toString and returns null for absent or empty
     * parameters, so the log line can skip that section.
     */
    private String getQueryParametersAsString() {
        MultivaluedMap<String, String> queryParams = info
                .getQueryParameters();
        String strQueryParams = ((queryParams != null) && !queryParams
                .isEmpty()) ? String.valueOf(queryParams) : null;
        return strQueryParams;
    }

    /**
     * Logs the request HTTP method along with the resource URI.
     * 
     * @return the time in milliseconds
     */
    protected long logStartTime() {
        // Taken before the debug check, so callers always get a start time even when nothing is
        // logged.
        long t0 = System.currentTimeMillis();

        if (timeLogger.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder("Invoking ");

            sb.append(servletRequest.getMethod()).append(" on : ")
                    .append(getPath());

            String queryParams = getQueryParametersAsString();
            if (queryParams != null) {
                sb.append("; Query Parameters : ").append(queryParams);
            }
            timeLogger.debug(String.valueOf(sb));
        }
        return t0;
    }

    /**
     * Logs the request HTTP method, the resource URI and the time it took to run
     * the request
     * 
     * @param t0
     *            is long which is requested start time of this request
     * @return long which is time in milliseconds of length of this to satisfy
     *         this request
     */
    protected long logEndTime(long t0) {
        // Elapsed wall-clock time: a start of 1000 and a current time of 1250 gives 250, logged as
        // "Time: 250 ms." and returned.
        long t = System.currentTimeMillis() - t0;

        if (timeLogger.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder("Finished ");
            sb.append(servletRequest.getMethod()).append(" on : ")
                    .append(getPath());

            String queryParams = getQueryParametersAsString();
            if (queryParams != null) {
                sb.append("; Query Parameters : ").append(queryParams);
            }
            sb.append("; Time: " + t + " ms.");

            timeLogger.debug(String.valueOf(sb));
        }
        return t;
    }

    /**
     * Generate a Response from the RESTResponse, evaluating the request
     * preconditions against the ETag and last-modified date and setting the
     * Expires and Cache-Control HTTP headers. Without an explicit Cache-Control
     * in the RESTResponse the default no-cache value is used.
     * 
     * @param resp
     *            the response to convert, may be null
     * @return a Response for submission
     */
    protected Response generateResponse(RESTResponse<T> resp) {
        // A null response yields an empty 200 without the caching headers added below.
        if (null == resp)
            return Response.ok().build();

        Response.ResponseBuilder respBuilder = null;
        EntityTag eTag = resp.getETag();
        Date lastMod = resp.getLastModified();
        // Only the validators the response has are checked; evaluatePreconditions returns null
        // when the request may proceed, or a builder for a 304 or 412 when it may not.
        if ((null != eTag) && (null != lastMod)) {
            respBuilder = request.evaluatePreconditions(lastMod, eTag);
        } else if (null != eTag) {
            respBuilder = request.evaluatePreconditions(eTag);
        } else if (null != lastMod) {
            respBuilder = request.evaluatePreconditions(lastMod);
        }
        // Reached with no validators or with validators that let the request proceed; tag and
        // lastModified given null leave those headers unset, and only this path attaches the bean
        // as entity.
        if (null == respBuilder) {
            respBuilder = Response.ok();
            respBuilder.tag(eTag);
            respBuilder.lastModified(lastMod);
            respBuilder = respBuilder.entity(resp.getBean());
        }
        // Expires and Cache-Control are added on both paths, so a 304 or 412 carries them too.
        Date expires = resp.getExpires();
        if (null != expires)
            respBuilder = respBuilder.expires(expires);

        String cacheCtrl = resp.getCacheControl();
        if (null != cacheCtrl)
            respBuilder = respBuilder.header(HttpHeaders.CACHE_CONTROL,
                    cacheCtrl);
        else
            respBuilder = respBuilder.header(HttpHeaders.CACHE_CONTROL,
                    DEFAULT_CACHE_CONTROL);
        return respBuilder.build();
    }

    /**
     * Creates an instance of RuntimeContext given the member variables of this
     * resource.
     * 
     * @return a non-null instance of RuntimeContext
     */
    protected RuntimeContext getContext() {
        // Builds a new context on every call from the injected fields; the JAX-RS Request is not
        // passed along.
        return new GenericRuntimeContext(securityContext, info, servletConfig,
                servletContext, servletRequest, servletResponse, headers,
                providers);
    }

    /**
     * Looks the name up through the shared BeanLookup instance on every call; nothing is cached
     * here.
     */
    protected Object getBean(String name) {
        return BeanLookup.getInstance().getBean(name);
    }

}
