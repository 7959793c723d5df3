/*
 * Turns a ConflictException into a 409 response carrying an error bean.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ConflictException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class ConflictExceptionMapper extends BaseExceptionMapper<ConflictException> {

	@Override
	public Response toResponse(ConflictException ex) {
		return toBuilder(ex, Response.Status.CONFLICT).build();
	}
}
