/*
 * The MIME type of a file, from its name's extension.
 */
package com.ralbevex.transformer.config;

import java.net.URLConnection;

public class MimeTypeUtil {
	private final String mimetype;

	public MimeTypeUtil(String fileName) {
		String m = URLConnection.guessContentTypeFromName(fileName);
		if (m == null) {
			m = new javax.activation.MimetypesFileTypeMap().getContentType(fileName);
			if ("application/octet-stream".equals(m)) {
				m = null;
			}
		}
		mimetype = m;
	}

	/** @return the MIME type, or null when the extension is not known */
	public String getMimetype() {
		return mimetype;
	}
}
