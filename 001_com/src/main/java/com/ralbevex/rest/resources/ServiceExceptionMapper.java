/*
 * Turns any other ServiceException into a response with the status the exception reports, 500
 * unless a subclass says otherwise.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ServiceException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class ServiceExceptionMapper extends BaseExceptionMapper<ServiceException> {

	@Override
	public Response toResponse(ServiceException ex) {
		Response.Status status = Response.Status.fromStatusCode(ex.getHTTPErrorCode());
		return toBuilder(ex, status == null ? Response.Status.INTERNAL_SERVER_ERROR : status).build();
	}
}
