/*
 * Image helpers for user profiles.
 */
package com.ralbevex.util;

import java.util.Base64;

public final class ImageUtil {
	private ImageUtil() {
	}

	/**
	 * @param image the image bytes
	 * @param chunked break the text into MIME lines of 76 characters
	 * @return the bytes as Base64 text
	 */
	public static String encodeBase64(byte[] image, boolean chunked) {
		return chunked ? Base64.getMimeEncoder().encodeToString(image) : Base64.getEncoder().encodeToString(image);
	}
}
