/*
 * The reply to a Request sent by HttpAccess: status, headers, body (read once, as bytes, a stream
 * or text) and the RequestState to use for the next request.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface Response {
	byte[] getResponseBody() throws IOException;

	InputStream getResponseBodyAsStream() throws IOException;

	String getResponseBodyAsString() throws IOException;

	/** @return header name to the List of its values */
	Map getResponseHeaders();

	/** @return trailer name to the List of its values, or null when there are none */
	Map getResponseFooters();

	String getResponseEncoding();

	int getStatusCode();

	String getStatusText();

	String getStatusLine();

	/** @return the cookies and token after this request */
	RequestState getState();

	/** Releases what is left of the reply. */
	void close();
}
