/*
 * Scales an image file by the percentage in the targetsize property and writes it in a target
 * format through Image IO. The path overload opens the output file, takes the format from the
 * file's suffix, and delegates to the stream overload. The stream overload reads the first image,
 * resamples it and redraws it onto an RGB or binary canvas. It then encodes the result with a
 * writer chosen by format name and wraps every failure in ImageOptimizationException.
 */
package com.ralbevex.mobility.image.impl;

import COM.AldeNo.Mobility.Image.ImageOptimizationException;
import COM.AldeNo.Mobility.Image.ImageOptimizer;
import COM.AldeNo.Mobility.Image.OptimizedImageResponse;
import COM.AldeNo.Mobility.Image.TargetImageProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scales images to a percentage of their original size.
 */
public class ImagePercentScaler extends ImageOptimizer {

	/**
	 * Logs under a fixed category name rather than under the class name.
	 */
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.mobility.image.scaler");

	public ImagePercentScaler(TargetImageProperties targetImageProperties) {
		super(targetImageProperties);
	}

	public OptimizedImageResponse getOptimizedImage(Path original, OutputStream optimized,
			String targetType, TargetImageProperties targetImageProperties)
			throws ImageOptimizationException {
		OptimizedImageResponse response = new OptimizedImageResponse();
		ImageOutputStream output = null;
		InputStream is = null;
		ImageInputStream iis = null;
		ImageReader reader = null;
		ImageWriter writer = null;

		try {
			// targetsize must hold an integer such as 50. A non-numeric value fails to parse, and
			// the generic catch below turns that into ImageOptimizationException.
			int factor = Integer.valueOf(targetImageProperties.get(DefaultTargetImageProperties.TARGET_PERCENTAGE).toString().toLowerCase());
			reader = ImgOptUtils.getImageReader(original);
			writer = null;
			int imageType = BufferedImage.TYPE_INT_RGB;
			is = Files.newInputStream(original);
			iis = ImageIO.createImageInputStream(is);
			// Seek-forward-only is true and ignore-metadata is false, so the stream metadata stays
			// available for the write below.
			reader.setInput(iis, true, false);

			// A null or empty target type keeps the source format, so a PNG input is re-encoded as
			// PNG.
			if ((targetType == null) || (targetType.length() == 0))
				targetType = reader.getFormatName();
			writer = ImgOptUtils.getImageWriter(targetType.toUpperCase());

			if (writer == null) {
				log.error("Image format - "
						+ targetType
						+ " is not supported by current image optimization API.");
				throw new ImageOptimizationException(
						"Image format - "
								+ targetType
								+ " is not supported by current image optimization API.");
			}
			boolean jpgType = false;
			boolean gifType = false;
			boolean wbmpType = false;
			// The format flags come from the writer provider's file suffixes. A writer that lists
			// jpg or jpeg is treated as JPEG whatever name selected it.
			ImageWriterSpi spi = writer.getOriginatingProvider();
			if (null != spi) {
				String[] suffixes = spi.getFileSuffixes();
				if (null != suffixes && suffixes.length > 0) {
					for (String s : suffixes) {
						if (("jpg".equalsIgnoreCase(s))
								|| ("jpeg".equalsIgnoreCase(s))) {
							jpgType = true;
						} else if ("gif".equalsIgnoreCase(s)) {
							gifType = true;
						}  else if ("wbmp".equalsIgnoreCase(s)) {
							wbmpType = true;
						} 
					}
				}
			}
			
			//If WBMP convert to b&w. 
			if (wbmpType)
				imageType = BufferedImage.TYPE_BYTE_BINARY;


			// read the original image in memory
			BufferedImage bimage = reader.read(0);
			// Only image index 0 is read, so any further frames in the source are ignored.
			int height = bimage.getHeight();
			int width = bimage.getWidth();
			// calculate and set percentage
			Rectangle scaler = ImgOptUtils.modifyScale(width, height,
					factor);
			// modify the dimension

			Image scaledImage = bimage.getScaledInstance(scaler.width,
					scaler.height, Image.SCALE_AREA_AVERAGING);
			// The canvas is TYPE_INT_RGB unless the output is WBMP, so any alpha channel is
			// dropped.
			BufferedImage out = new BufferedImage(
					scaledImage.getWidth(null), scaledImage.getHeight(null),
					imageType);
			Graphics2D g = out.createGraphics();

			try {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// Drawing with a white background colour fills transparent source pixels with
				// white, because the canvas cannot keep them transparent.
				g.drawImage(scaledImage, 0, 0,
						scaledImage.getWidth(null),
						scaledImage.getHeight(null), Color.WHITE, null);
				output = ImageIO.createImageOutputStream(optimized);
				writer.setOutput(output);
				ImageWriteParam writerParam = writer.getDefaultWriteParam();

				// For JPEG, the default write parameters are cast to JPEGImageWriteParam so that
				// optimized Huffman tables are requested. Other formats keep the writer defaults.
				if (gifType) {
					ImageIO.write(bimage, "GIF", output);
				} else if (jpgType) {
					((JPEGImageWriteParam) writerParam)
							.setOptimizeHuffmanTables(true);
				}
				// The reader's stream metadata goes out with the scaled image. No per-image
				// metadata or thumbnails are passed.
				writer.write(reader.getStreamMetadata(), new IIOImage(out,
						null, null), writerParam);
			} finally {
				if (null != optimized) {
					try {
						optimized.close();
					} catch (IOException e) {

					}
				}
				if (this.getClass() != null) {
					g.dispose();
				}
			}

		} catch (FileNotFoundException e) {
			// Every failure, runtime exceptions included, is logged and rethrown wrapped in
			// ImageOptimizationException.
			log.error("ImagePercentScaler:getOptimizedImage():FileNotFoundException:"
					+ e.getMessage());
			throw new ImageOptimizationException(e);
		} catch (IOException e) {
			log.error("ImagePercentScaler:getOptimizedImage():IOException:"
					+ e.getMessage());
			throw new ImageOptimizationException(e);
		} catch (Exception e) {
			log.error("ImagePercentScaler:getOptimizedImage():Exception:"
					+ e.getMessage());
			throw new ImageOptimizationException(e);
		} finally {
			// Each resource is released in its own try, so a failure closing one still lets the
			// rest be closed. Such errors are logged, not thrown.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				log.error("Error while closing is:", ex);
			}
			try {
				if (null != output) {
					output.close();
				}
			} catch (Exception ex) {
				log.error("Error while closing output:", ex);
			}
			try {
				if (null != iis) {
					iis.close();
				}
			} catch (Exception ex) {
				log.error("Error while closing iis:", ex);
			}
			try {
				if (null != reader) {
					reader.dispose();
				}
			} catch (Exception ex) {
				log.error("Error while closing reader:", ex);
			}
			try {
				if (null != writer) {
					writer.dispose();
				}
			} catch (Exception ex) {
				log.error("Error while closing writer:", ex);
			}
		}

		return response;
	}

	@Override
	public OptimizedImageResponse getOptimizedImage(Path original,
			Path optimized,
			TargetImageProperties targetImageProperties)
			throws ImageOptimizationException {
		// The target format comes from the output file name through ImgOptUtils.getSuffix, and
		// that format then selects the writer.
		String targetType = ImgOptUtils.getSuffix(optimized
				.getFileName().toString());
		OptimizedImageResponse response = null;
		OutputStream outputStream = null;
		try {
			outputStream = Files.newOutputStream(optimized);
			response = getOptimizedImage(original, outputStream, targetType,
					targetImageProperties);
			// Records the written path on the response that the stream overload returned.
			response.setOptimizedImageFile(optimized);
		} catch (IOException e) {
			throw new ImageOptimizationException(e);
		} catch (ImageOptimizationException ie) {
			// Rethrown unchanged, so the caller sees the original optimization error and not a new
			// wrapper.
			throw ie;
		} finally {
			try {
				// The stream is closed here once more, and close errors are only logged.
				outputStream.close();
			} catch (Exception ex) {
				log.error("Error while closing OutputStream:getOptimizedImage():"
						+ ex.getMessage());
			}
		}
		return response;
	}
}
