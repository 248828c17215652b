package com.solvalio.imaging.io;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;

/**
 * Finds the ImageIO writer for a format and an image type.
 */
public class ImageWriters {

	/**
	 * The first writer of the format that can write images of the type. When there is none, a
	 * required writer ends in an IOException; otherwise the result is null.
	 */
	public static ImageWriter getWriter(String format, ImageTypeSpecifier type, boolean required) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWriters(type, format);
		if (writers.hasNext()) {
			return writers.next();
		}
		if (required) {
			throw new IOException("No image writer for " + format); //$NON-NLS-1$
		}
		return null;
	}
}
