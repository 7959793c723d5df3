/*
 * What a stored file's URL value tells about the file: its name (the last path element, without
 * the ",N" revision mark the blob store adds before the extension), its extension, its type (the
 * extension in upper case, e.g. "PDF") and its mime type (from the extension, or
 * application/octet-stream when it is unknown).
 */
package com.ralbevex.firstsite.filter;

import java.net.URLConnection;

public class FileType {

	private static final String DEFAULT_MIMETYPE = "application/octet-stream";

	private final String filename;

	private final String fileext;

	public FileType(String urlvalue) {
		String name = urlvalue == null ? "" : urlvalue;
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		fileext = dot < 0 ? "" : name.substring(dot + 1);
		int comma = base.lastIndexOf(',');
		if (comma >= 0 && comma < base.length() - 1 && base.substring(comma + 1).matches("\\d+")) {
			base = base.substring(0, comma);
		}
		filename = fileext.length() == 0 ? base : base + "." + fileext;
	}

	public String getFilename() {
		return filename;
	}

	/** The extension without its dot, empty when the name has none. */
	public String getFileext() {
		return fileext;
	}

	public String getFiletype() {
		return fileext.toUpperCase();
	}

	public String getMimetype() {
		String mime = URLConnection.getFileNameMap().getContentTypeFor("file." + fileext.toLowerCase());
		return mime == null ? DEFAULT_MIMETYPE : mime;
	}
}
