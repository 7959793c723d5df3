/*
 * Settings of document transformation for indexing.
 */
package com.ralbevex.transformer.common;

public final class Constants {
	/** Default of getIndexFileMaxSize, in megabytes. */
	public static final double DEFAULT_INDEX_FILE_MAX_SIZE = 10.0;

	private Constants() {
	}

	/**
	 * @return the size in megabytes above which files are not indexed: the system property
	 *         index.file.maxsize, or DEFAULT_INDEX_FILE_MAX_SIZE
	 */
	public static double getIndexFileMaxSize() {
		String v = System.getProperty("index.file.maxsize");
		try {
			return v == null ? DEFAULT_INDEX_FILE_MAX_SIZE : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return DEFAULT_INDEX_FILE_MAX_SIZE;
		}
	}
}
