/*
 * Shared base for exception mappers that turn a ServiceException into an HTTP response. Subclasses
 * pick the status and call toBuilder, which wraps the exception's code and message in an error
 * bean and marks the response as not cacheable.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ErrorBean;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses still implement toResponse from ExceptionMapper. This class only supplies the builder
 * helper and the logger.
 */
public abstract class BaseExceptionMapper<T extends Throwable> implements
		ExceptionMapper<T> {
	private static Log log = LogFactory
			.getLog("oracle.wcsites.rest.resources.exceptionMapper");

	/**
	 * Returns the builder rather than a built Response, so a caller can add headers or change it
	 * before calling build().
	 */
	protected Response.ResponseBuilder toBuilder(ServiceException ex,
			Response.Status status) {
		// The stack trace is written only when debug logging is on. Otherwise the error reaches
		// only the client body.
		if (log.isDebugEnabled()) {
			log.debug(ex.getMessage(), ex);
		}
		ErrorBean error = new ErrorBean();
		error.setErrorCode(ex.getErrorCode());
		error.setMessage(ex.getMessage());
		Response.ResponseBuilder builder = Response.status(status);
		// The no-cache header stops intermediaries from storing an error body for a URL that may
		// later succeed.
		builder = builder.entity(error).header("Cache-Control", "no-cache");
		return builder;
	}
}
