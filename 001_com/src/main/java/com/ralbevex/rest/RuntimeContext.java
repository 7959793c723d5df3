/*
 * The request-scoped objects of one REST call, handed by resources to the services so that a
 * service can read the servlet request (parameters, session, URL) and the JAX-RS URI info.
 */
package com.ralbevex.rest;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

public interface RuntimeContext {

    /**
     * @return the servlet request of the current call
     */
    public HttpServletRequest getServletRequest();

    /**
     * @return the URI information of the current call
     */
    public UriInfo getUriInfo();
}
