/*
 * Turns a ForbiddenException into a 403 response carrying an error bean.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ForbiddenException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class ForbiddenExceptionMapper extends BaseExceptionMapper<ForbiddenException> {

	@Override
	public Response toResponse(ForbiddenException ex) {
		return toBuilder(ex, Response.Status.FORBIDDEN).build();
	}
}
