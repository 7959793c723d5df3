/*
 * Turns a OperationNotAllowedException into a 405 response carrying an error bean.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.OperationNotAllowedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class OperationNotAllowedExceptionMapper extends BaseExceptionMapper<OperationNotAllowedException> {

	@Override
	public Response toResponse(OperationNotAllowedException ex) {
		return toBuilder(ex, Response.Status.METHOD_NOT_ALLOWED).build();
	}
}
