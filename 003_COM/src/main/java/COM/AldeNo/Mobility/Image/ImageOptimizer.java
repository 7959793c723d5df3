/*
 * Defines the contract for image optimizers that shrink images before they are served. A subclass
 * is built with a TargetImageProperties map and implements two getOptimizedImage variants: one
 * streams the result to an OutputStream, the other writes it to an output Path, and both return an
 * OptimizedImageResponse. The base class keeps the properties given at construction, and each
 * optimize call also receives its own properties argument, so an implementation can use either.
 * isInputFormatSupported asks the ImageIO registry, by file suffix, whether a source can be read.
 */
package COM.AldeNo.Mobility.Image;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Abstract class representing an image optimizer.<br />
 * The goal of the image optimizer is to downsize and optimize images near or just before serving
 */
public abstract class ImageOptimizer {

	/**
	 * Set once by the constructor and only read afterwards, through getTargetImageProperties; it
	 * holds whatever the subclass passed, null included.
	 */
	private TargetImageProperties targetImageProperties = null;
	
	/**
	 * Constructor providing parameters the image optimizer has to work with
	 * 
	 * @param TargetImageProperties targetImageProperties_p
	 */
	protected ImageOptimizer(TargetImageProperties targetImageProperties_p) {
		this.targetImageProperties = targetImageProperties_p;
	}
	/**
	 * Actual implementation of optimizing the image
	 * 
	 * @param Path source_p
	 * @param OutputStream responseBody_p
	 * @param String originalType_p
	 * @param TargetImageProperties targetImageProperties_p
	 * 
	 * @return OptimizedImageResponse
	 * 
	 * @throws ImageOptimizationException
	 */
	public abstract OptimizedImageResponse getOptimizedImage(Path source_p, OutputStream responseBody_p, String originalType_p, TargetImageProperties targetImageProperties_p) throws ImageOptimizationException;
	/**
	 * Optimized image result will be written to output file
	 * 
	 * @param Path source_p
	 * @param Path output_p
	 * @param TargetImageProperties targetImageProperties_p
	 * 
	 * @return OptimizedImageResponse
	 * 
	 * @throws ImageOptimizationException
	 */
	public abstract OptimizedImageResponse getOptimizedImage(Path source_p, Path output_p, TargetImageProperties targetImageProperties_p) throws ImageOptimizationException;
	/**
	 * Checks whether ImageIO has a reader registered for the given file suffix.
	 * 
	 * @param String originaltype_p
	 */
	public boolean isInputFormatSupported(String originaltype_p) {
		Iterator<ImageReader> i = ImageIO.getImageReadersBySuffix(originaltype_p);
		ImageReader reader = null;
		// For a suffix such as "png", a single registered reader makes the result true; only
		// whether a first reader exists matters, and the reader itself is not used.
		if (i != null && i.hasNext()) {
			reader = i.next();
		}
		return (reader != null);
	}
	/**
	 * Return the target image properties this optimizer was created with
	 * 
	 * @return TargetImageProperties
	 */
	public TargetImageProperties getTargetImageProperties() {
		return this.targetImageProperties;
	}
}
