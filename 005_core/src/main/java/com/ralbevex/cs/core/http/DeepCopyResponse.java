/*
 * A Response that copies the whole reply (status, headers, body and trailers) when it is made,
 * so it can be read after the connection has gone back to a shared pool.
 */
package com.ralbevex.cs.core.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Copies a whole HTTP reply into memory when it is constructed: the status values, the headers
 * grouped by name, the body as bytes and, for chunked bodies, the trailers, along with the
 * RequestState translated from the context. The constructor reads the body stream to its end and
 * closes it, so every getter afterwards works only on these copies.
 */
final class DeepCopyResponse implements Response {
	private final int statusCode;
	private final String statusText;
	private final String statusLine;
	private final Map headers;
	/**
	 * Stays null unless the body came through a ChunkedInputStream, so getResponseFooters returns
	 * null for other replies.
	 */
	private Map footers;
	private final String encoding;
	private byte[] body;
	private final RequestState state;

	DeepCopyResponse(HttpResponse response, HttpContext context) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		statusText = response.getStatusLine().getReasonPhrase();
		statusLine = response.getStatusLine().toString();
		headers = _fromHeaders(response.getAllHeaders());
		state = TranslationServices.translate(context);
		HttpEntity entity = response.getEntity();
		encoding = entity == null ? null : EntityUtils.getContentCharSet(entity);
		if (entity != null) {
			InputStream in = entity.getContent();
			try {
				body = in == null ? null : org.apache.commons.io.IOUtils.toByteArray(in);
				// Trailers come after the last chunk, so they can only be read once toByteArray
				// has consumed the stream.
				if (in instanceof ChunkedInputStream) {
					footers = _fromHeaders(((ChunkedInputStream) in).getFooters());
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	public byte[] getResponseBody() {
		return body;
	}

	public InputStream getResponseBodyAsStream() {
		return body == null ? null : new ByteArrayInputStream(body);
	}

	public String getResponseBodyAsString() throws IOException {
		// Falls back to ISO-8859-1 when the reply named no charset or had no entity.
		return body == null ? null : new String(body, encoding == null ? "ISO-8859-1" : encoding);
	}

	public Map getResponseHeaders() {
		return headers;
	}

	public Map getResponseFooters() {
		return footers;
	}

	public String getResponseEncoding() {
		return encoding;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getStatusLine() {
		return statusLine;
	}

	public RequestState getState() {
		return state;
	}

	public void close() {
		// Drops only the body; the body getters then return null while the status and headers stay
		// readable.
		body = null;
	}

	@Override
	public String toString() {
		return "[Status=" + statusLine + " encoding=" + encoding + " headers=" + headers + " footers=" + footers + "]";
	}

	/**
	 * Groups header values by exact name in arrival order, e.g. two Set-Cookie headers give one
	 * key with a two-element list; a null array gives an empty map.
	 */
	private static Map _fromHeaders(Header[] ar) {
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		for (int x = 0; null != ar && x < ar.length; x++) {
			List<String> vals = ret.get(ar[x].getName());
			if (vals == null) {
				ret.put(ar[x].getName(), vals = new ArrayList<String>());
			}
			vals.add(ar[x].getValue());
		}
		return ret;
	}
}
