/*
 * Turns a NotModifiedException into a 304 response carrying an error bean.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.NotModifiedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class NotModifiedExceptionMapper extends BaseExceptionMapper<NotModifiedException> {

	@Override
	public Response toResponse(NotModifiedException ex) {
		return toBuilder(ex, Response.Status.NOT_MODIFIED).build();
	}
}
