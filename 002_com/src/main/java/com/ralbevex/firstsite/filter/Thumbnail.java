/*
 * Builds a scaled-down copy of an image file and records the pixel size and an orientation label
 * for both the source and the result. The constructor does all the work through one createThumb
 * call, so the getters return 0 or null for any step that failed.
 */
package com.ralbevex.firstsite.filter;

import COM.AldeNo.Mobility.Image.ImageOptimizationException;
import COM.AldeNo.Mobility.Image.OptimizedImageResponse;

import com.ralbevex.mobility.image.impl.DefaultTargetImageProperties;
import com.ralbevex.mobility.image.impl.ImagePercentScaler;

import java.awt.Image;
import java.nio.file.Path;

import javax.swing.ImageIcon;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Thumbnail {
	private static Log getLog() {
		return LogFactory.getLog("oracle.wcsites.firstsite.filter");
	}

	private int sourceHeight = 0;
	private int sourceWidth = 0;
	private String sourceAspect = null;
	private int targetHeight = 0;
	private int targetWidth = 0;
	private String targetAspect = null;

	/**
	 * Any exception, including ones createThumb lets through, is logged and swallowed, so the
	 * caller gets a partly filled object rather than an error.
	 */
	public Thumbnail(String sourcePath, String targetPath, int maxPixelSize) {
		try {
			createThumb(sourcePath, targetPath, maxPixelSize);
		} catch (Exception exception) {
			getLog().error("Thumbnail failed", exception);
		}
	}

	/**
	 * All six getters ignore the name argument and return the field set by the last createThumb
	 * run.
	 */
	public int getTargetWidth(String name) {
		return targetWidth;
	}

	public int getTargetHeight(String name) {
		return targetHeight;
	}

	public String getTargetAspect(String name) {
		return targetAspect;
	}

	public int getSourceWidth(String name) {
		return sourceWidth;
	}

	public int getSourceHeight(String name) {
		return sourceHeight;
	}

	public String getSourceAspect(String name) {
		return sourceAspect;
	}

	public void createThumb(String sourcePath, String targetPath,
			int maxPixelSize) {
		try {
			Image sourceImage = new ImageIcon(sourcePath).getImage();
			sourceHeight = sourceImage.getHeight(null);
			sourceWidth = sourceImage.getWidth(null);
			// Width less than height gives "horiz"; a square or wider image gives "vert".
			sourceAspect = (sourceWidth < sourceHeight ? "horiz" : "vert");
			sourceImage = null;

			// scale percentage needed to fit the longer side into maxPixelSize, kept within 1..99
			int factor = (int) ((maxPixelSize * 100.0) / Math.max(sourceHeight,
					sourceWidth));
			// Example: maxPixelSize 200 with a 1600x1200 source gives (int)(20000.0/1600) = 12; a
			// 100-pixel source gives 200, held at 99; a size of -1 gives a negative factor, raised
			// to 1.
			if (factor < 1) {
				factor = 1;
			} else if (factor > 99) {
				factor = 99;
			}

			DefaultTargetImageProperties imageProp = new DefaultTargetImageProperties();
			imageProp.put("targetsize", String.valueOf(factor));

			ImagePercentScaler imageScaler = new ImagePercentScaler(imageProp);
			OptimizedImageResponse imageResp = imageScaler
					.getOptimizedImage(nioPath.get(sourcePath),
							nioPath.get(targetPath), imageProp);

			Path targetFile = imageResp.getOptimizedImageFile();
			Image targetImage = new javax.swing.ImageIcon(targetFile.toString())
					.getImage();
			targetHeight = targetImage.getHeight(null);
			targetWidth = targetImage.getWidth(null);
			targetAspect = (targetWidth < targetHeight ? "horiz" : "vert");
			targetImage = null;
		} catch (ImageOptimizationException exp) {
			getLog().error(exp.toString(), exp);
		}
	}
}
