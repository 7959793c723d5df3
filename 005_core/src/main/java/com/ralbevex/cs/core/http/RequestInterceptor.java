/*
 * Called by HttpAccess before each request is sent; it may change the request and the state
 * (cookies) it is sent with. Implementations are named by the cs.RequestInterceptor parameter.
 */
package com.ralbevex.cs.core.http;

public interface RequestInterceptor {
	void intercept(Request req, RequestState state, HostConfig config) throws HttpAccessException;
}
