/*
 * A document format a DocumentTransformer writes: a name, its MIME type and its file extension.
 */
package com.ralbevex.transformer.common;

public class TransformerFormat {
	private final String name;
	private final String mimeType;
	private final String extension;

	public TransformerFormat(String name, String mimeType, String extension) {
		this.name = name;
		this.mimeType = mimeType;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getExtension() {
		return extension;
	}
}
