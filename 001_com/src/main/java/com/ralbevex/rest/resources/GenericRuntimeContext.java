/*
 * RuntimeContext built by resources and providers from their injected JAX-RS context fields. It
 * only holds the objects it is given; none of them is copied.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.RuntimeContext;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Providers;

public class GenericRuntimeContext implements RuntimeContext {
	private final UriInfo info;
	private final HttpServletRequest servletRequest;

	/**
	 * Takes every context object a resource has injected; the request and the URI info are the
	 * ones services read.
	 */
	public GenericRuntimeContext(SecurityContext securityContext, UriInfo info,
			ServletConfig servletConfig, ServletContext servletContext,
			HttpServletRequest servletRequest, HttpServletResponse servletResponse,
			HttpHeaders headers, Providers providers) {
		this.info = info;
		this.servletRequest = servletRequest;
	}

	@Override
	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	@Override
	public UriInfo getUriInfo() {
		return info;
	}
}
