/*
 * Carries the result of an optimization run, which is just the path of the optimized image file;
 * it stays null until the setter supplies it.
 */
package COM.AldeNo.Mobility.Image;

import java.nio.file.Path;

/**
 * Class that holds the response of an image optimization operation
 */
public class OptimizedImageResponse {

	private Path optimizedImageFile = null;
	/**
	 * Optimized image file getter
	 * 
	 * @return Path
	 */
	public Path getOptimizedImageFile() {
		return this.optimizedImageFile;
	}
	/**
	 * Setter for optimized image file
	 * 
	 * @param Path optimizedImageFile_p
	 */
	public void setOptimizedImageFile(Path optimizedImageFile_p) {
		this.optimizedImageFile = optimizedImageFile_p;
	}
}
