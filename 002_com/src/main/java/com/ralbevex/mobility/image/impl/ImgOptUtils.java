/*
 * Helpers of the image optimizers: picking an image reader for a file and a writer for a format,
 * scaling dimensions by a percentage and reading a file name's suffix.
 */
package com.ralbevex.mobility.image.impl;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;

public final class ImgOptUtils {

	private ImgOptUtils() {
	}

	/**
	 * A reader for the image in the file, chosen by the file's content, or by its suffix when the
	 * content is not recognized; null when no reader handles it.
	 */
	public static ImageReader getImageReader(Path image) throws IOException {
		InputStream is = Files.newInputStream(image);
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			try {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
				if (readers.hasNext()) {
					return readers.next();
				}
			} finally {
				if (iis != null) {
					iis.close();
				}
			}
		} finally {
			is.close();
		}
		Iterator<ImageReader> bySuffix = ImageIO.getImageReadersBySuffix(getSuffix(image.getFileName().toString()));
		return bySuffix.hasNext() ? bySuffix.next() : null;
	}

	/**
	 * A writer for the format (e.g. "PNG" or "JPG"), or null when none is installed.
	 */
	public static ImageWriter getImageWriter(String format) {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) {
			writers = ImageIO.getImageWritersBySuffix(format.toLowerCase());
		}
		return writers.hasNext() ? writers.next() : null;
	}

	/**
	 * The dimensions scaled to the percentage, at least one pixel each, e.g. 640x480 at 50 gives
	 * 320x240.
	 */
	public static Rectangle modifyScale(int width, int height, int percentage) {
		int w = Math.max(1, Math.round(width * percentage / 100f));
		int h = Math.max(1, Math.round(height * percentage / 100f));
		return new Rectangle(0, 0, w, h);
	}

	/**
	 * The text after the file name's last dot, lower case, or an empty string when there is none.
	 */
	public static String getSuffix(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}
}
