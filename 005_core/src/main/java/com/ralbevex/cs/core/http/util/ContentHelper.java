/*
 * Converts a response body already read in one form (bytes, stream or text) to another form.
 */
package com.ralbevex.cs.core.http.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public final class ContentHelper {
	/** Forms a body can take. */
	public enum ContentType {
		BYPE_ARRAY, STREAM, STRING
	}

	private ContentHelper() {
	}

	/**
	 * @param content the body in the form from; null gives null
	 * @param from the form content is in
	 * @param to the form wanted
	 * @param charset the body's charset, or null for ISO-8859-1
	 * @param contentLength the body's length, negative when unknown
	 * @return the body in the form to; a stream is read to its end
	 */
	public static Object getResponse(Object content, ContentType from, ContentType to, String charset, long contentLength)
			throws IOException {
		if (content == null || from == to) {
			return content;
		}
		Charset cs = charset == null ? StandardCharsets.ISO_8859_1 : Charset.forName(charset);
		byte[] bytes;
		if (from == ContentType.STRING) {
			bytes = ((String) content).getBytes(cs);
		} else if (from == ContentType.STREAM) {
			bytes = IOUtils.toByteArray((InputStream) content);
		} else {
			bytes = (byte[]) content;
		}
		switch (to) {
		case STRING:
			return new String(bytes, cs);
		case STREAM:
			return new ByteArrayInputStream(bytes);
		default:
			return bytes;
		}
	}
}
