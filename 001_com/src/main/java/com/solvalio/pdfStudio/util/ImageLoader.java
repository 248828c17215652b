/*
 * Loads images through ImageUtil and, only for names ending in .heic or .heif, falls back to
 * FileConverter's first-page image when ImageUtil returns null. getImageDimensions fully decodes
 * HEIC files to measure them and asks ImageUtil.getImageDimension for every other file.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.codec.ImageFormatException;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.ImageUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class ImageLoader {

	public static BufferedImage loadImage(File imageFile) throws IOException, ImageFormatException {
		BufferedImage image = ImageUtil.readImage(imageFile);
		// If the fallback throws PDFException, the error is logged and image stays null, so the
		// "file not found" IOException below is thrown even when the file exists.
		if (image == null && isHeicFile(imageFile.getName())) {
			// fall back to the HEIC/HEIF converter
			try {
				return FileConverter.firstPageImage(imageFile);
			} catch (PDFException pdfe) {
				Logger.logError(pdfe);
			}
		}
		
		if (image == null) {
			throw new IOException("file not found"); //$NON-NLS-1$
		}
		
		return image;

	}

	/**
	 * Case-insensitive suffix test: "IMG.HEIC" gives true, and null or "a.jpg" gives false.
	 */
	public static boolean isHeicFile(String filename) {
		if (filename != null) {
			String lowerCaseFileName = filename.toLowerCase();
			if (lowerCaseFileName.endsWith(".heic") || lowerCaseFileName.endsWith(".heif")) {//$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}
		return false;
	}

	/**
	 * For HEIC files, falls back to 72 x 72 when loading fails. Other files get whatever
	 * ImageUtil.getImageDimension returns.
	 */
	public static Dimension getImageDimensions(String imagePath) {
		Dimension dim = null;
		if (isHeicFile(imagePath)) {
			try {
				// Any failure of this full decode is logged and the size falls back to 72 x 72.
				BufferedImage image = loadImage(new File(imagePath));
				if (image != null) {
					dim = new Dimension(image.getWidth(), image.getHeight());
					return dim;
				}
			} catch (Exception e) {
				Logger.logError(e);
			}

			return new Dimension(72, 72);
		} else {
			dim = ImageUtil.getImageDimension(imagePath);
		}
		
		return dim;
	}
}
