/*
 * Turns a BadRequestException into a 400 response carrying an error bean.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BadRequestException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class BadRequestExceptionMapper extends BaseExceptionMapper<BadRequestException> {

	@Override
	public Response toResponse(BadRequestException ex) {
		return toBuilder(ex, Response.Status.BAD_REQUEST).build();
	}
}
