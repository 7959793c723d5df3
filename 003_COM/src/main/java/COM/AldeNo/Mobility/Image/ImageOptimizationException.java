package COM.AldeNo.Mobility.Image;

/**
 * Thrown when an {@link ImageOptimizer} cannot produce the optimized image.
 */
public class ImageOptimizationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageOptimizationException(String message) {
		super(message);
	}

	public ImageOptimizationException(Throwable cause) {
		super(cause);
	}
}
