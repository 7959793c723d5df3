/*
 * An HTTP POST request. Its body is, in order of precedence, raw body content, multipart parts
 * (text values or files) or form parameters.
 */
package com.ralbevex.cs.core.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Post extends Request {
	/**
	 * One part of a multipart body. Its type says where the content is: 3 a text value, 1 a
	 * stream, 2 a byte array, 0 the file named by the filename.
	 */
	public static class MultipartData {
		private final int type;
		private final String name;
		private final String value;
		private final String filename;
		private final String contentType;
		private final InputStream inputStream;
		private final byte[] byteData;

		public MultipartData(int type, String name, String value, String filename, String contentType,
				InputStream inputStream, byte[] byteData) {
			this.type = type;
			this.name = name;
			this.value = value;
			this.filename = filename;
			this.contentType = contentType;
			this.inputStream = inputStream;
			this.byteData = byteData;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getFilename() {
			return filename;
		}

		/** @return the content type, or null for text/plain */
		public String getContentType() {
			return contentType;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public byte[] getByteData() {
			return byteData;
		}
	}

	private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
	private final Map<String, MultipartData> parts = new LinkedHashMap<String, MultipartData>();
	private InputStream bodyContent;

	public Post() {
		super(RequestType.POST);
	}

	/** Adds a form parameter value; a name may have several. */
	public void addParameter(String name, String value) {
		List<String> l = parameters.get(name);
		if (l == null) {
			parameters.put(name, l = new ArrayList<String>());
		}
		l.add(value);
	}

	public Iterator<String> getParameterNames() {
		return parameters.keySet().iterator();
	}

	public String[] getParameters(String name) {
		List<String> l = parameters.get(name);
		return l == null ? null : l.toArray(new String[l.size()]);
	}

	/** Adds a text part. */
	public void addMultipartData(String name, String value) {
		parts.put(name, new MultipartData(3, name, value, null, null, null, null));
	}

	/** Adds a part with the content of the file at filename. */
	public void addMultipartData(String name, String value, String filename) {
		parts.put(name, new MultipartData(0, name, value, filename, null, null, null));
	}

	public Iterator<String> getMultipartDataNames() {
		return parts.keySet().iterator();
	}

	public MultipartData getMultipartData(String name) {
		return parts.get(name);
	}

	public void setBodyContent(InputStream in) {
		bodyContent = in;
	}

	public InputStream getBodyContent() {
		return bodyContent;
	}
}
