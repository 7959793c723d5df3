/*
 * Scales an image file to a percentage of its size and reports the width, height and aspect of
 * image files, all named by URI strings. Construction runs createThumb, which decodes the source
 * once to get its size, picks a percentage that brings the longer side to about maxPixelSize, and
 * hands the scaling to ImagePercentScaler. Failures are logged, not thrown. The getters decode the
 * named file again on every call.
 */
package com.ralbevex.fwblogs.filter;

import COM.AldeNo.Mobility.Image.ImageOptimizationException;

import com.ralbevex.mobility.image.impl.DefaultTargetImageProperties;
import com.ralbevex.mobility.image.impl.ImagePercentScaler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reduces the size of an image to the specified size.
 */
class Thumbnail{

	public  static final String blogLoggerName = "oracle.wcsites.xcelerate.fwblogs";
	private static Log getLog(){
		return LogFactory.getLog(blogLoggerName);
	}

	/**
	 * Set by createThumb from the decoded source and used there to work out the scale factor.
	 */
	private int sourceHeight = 0;
	private int sourceWidth = 0;
	

	/**
	 * Creates a new Thumbnail object and writes the thumbnail image to the target file.
	 * 
	 * @param sourceFilename - URI of the source image.
	 * @param targetFilename - URI of the thumbnail image to write.
	 * @param maxPixelSize - the maximum allowed height or width.
	 */
	public Thumbnail(String sourceFilename, String targetFilename, int maxPixelSize) {
		// The catch-all keeps construction from failing, so a caller gets an object even when no
		// target file was written.
		try {
		    createThumb(sourceFilename, targetFilename, maxPixelSize);
		
		} catch (Exception exception) {
		    getLog().error("Thumbnail failed",exception);

		}
	}

	
	/**
	 * Returns the width of the given image
	 * @return int width
	 */
	public int getWidth(String filename) {
		BufferedImage sourceImage = readSourceImage(filename);
		return (sourceImage.getWidth());
	}

	
	/**
	 * Returns the height of the given image
	 * @return int height
	 */
	public int getHeight(String filename) {
		BufferedImage sourceImage = readSourceImage(filename);
		return (sourceImage.getHeight());
	}

	/**
	 * Returns "horiz" if the given image is wider than high, otherwise "vert"
	 * @return String aspect
	 */
	public String getAspect(String filename) {
		BufferedImage sourceImage = readSourceImage(filename);
		// Only a strictly wider image is "horiz"; a square image counts as "vert".
		if (sourceImage.getHeight() < sourceImage.getWidth()) { 
		    return "horiz";
		} else {
		    return "vert";
		}
	}

	/**
	 * Generates the thumb-nail image. If the scaling fails the error is logged.
	 * @param sourceFilename
	 * @param targetFilename
	 * @param maxPixelSize
	 */
	public void createThumb(String sourceFilename, String targetFilename, int maxPixelSize) {
		try {
		    BufferedImage sourceImage = readSourceImage(sourceFilename);
		        
			sourceHeight = sourceImage.getHeight();
			sourceWidth = sourceImage.getWidth();
			
			// Drops the reference to the decoded image before scaling, since the scaler reads the
			// source file itself.
			sourceImage = null;
			
			//compute new size so as not to exceed maxPixelSize on either dimension
			int factor =((int)(maxPixelSize * 100.0 / Math.max(sourceHeight, sourceWidth)));

			//keep the percentage between 1 and 99
			if (factor < 1) {
				// A very large source, for example 40000 pixels wide with maxPixelSize 200, gives
				// 0.5, which truncates to 0 and is raised to 1.
				factor = 1;
			} else 
				// avoid case where targetSize = originalSize
				if (factor > 99) {
					// A source already smaller than maxPixelSize, for example 150 wide with 200,
					// gives 133, which is capped at 99, so the output is always smaller.
					factor = 99;
				}

			DefaultTargetImageProperties imageProp = new DefaultTargetImageProperties();
		    // The percentage goes to the scaler as text under the targetsize key.
		    imageProp.put("targetsize", String.valueOf(factor));
		    
			ImagePercentScaler imageScaler = new ImagePercentScaler(imageProp);   
		    imageScaler.getOptimizedImage(nioPath.get(sourceFilename), nioPath.get(targetFilename), imageProp);
		    
	    } catch (ImageOptimizationException exp) {
	    	getLog().error(exp.toString(),exp);
	    }
	}

	/**
	 * Reads the image that will be resized.
	 * @param inputFile
	 * @return the image that will be resized.
	 */
	private BufferedImage readSourceImage(String inputFile) { 
	    BufferedImage sourceImage = null;
		try {
		    // Names must be URI strings. A URISyntaxException or IOException is logged and null is
		    // returned, and ImageIO.read also returns null when no reader handles the format.
		    sourceImage = ImageIO.read(new File(new URI(inputFile)));
		} catch (IOException | URISyntaxException e) {
		    getLog().error(e.toString(),e);
		}
		return (sourceImage);
	}
	
	
}
