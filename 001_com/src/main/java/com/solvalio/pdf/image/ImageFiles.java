package com.solvalio.pdf.image;

import com.solvalio.codec.ImageFormatException;
import com.solvalio.jp2.Jp2ImageReader;
import com.solvalio.jp2.MessageListener;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads image files: JPEG 2000 files through the tree's own codec, every other type through the
 * image readers of the platform.
 */
public class ImageFiles {

	private static final String[] JPEG2000_EXTENSIONS = { "jp2", "j2c", "j2k", "jpx" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * The codec's messages are not shown; a failure comes back as its exception.
	 */
	private static final MessageListener QUIET = new MessageListener() {
		@Override
		public void severe(String msg) {
		}

		@Override
		public void warning(String msg) {
		}

		@Override
		public void info(String msg) {
		}
	};

	private ImageFiles() {
	}

	/**
	 * @return the size in pixels of the file's (first) image.
	 * @throws IOException also when the file holds no image that can be read
	 */
	public static Dimension getImageSize(String path) throws IOException {
		File file = new File(path);
		if (!isJpeg2000(file)) {
			ImageInputStream in = ImageIO.createImageInputStream(file);
			if (in != null) {
				try {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (readers.hasNext()) {
						ImageReader reader = readers.next();
						try {
							reader.setInput(in);
							return new Dimension(reader.getWidth(0), reader.getHeight(0));
						} finally {
							reader.dispose();
						}
					}
				} finally {
					in.close();
				}
			}
		}
		try {
			BufferedImage image = readImage(file);
			return new Dimension(image.getWidth(), image.getHeight());
		} catch (ImageFormatException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return the file's (first) image.
	 * @throws ImageFormatException when the file holds no image that can be read
	 */
	public static BufferedImage readImage(File file) throws IOException, ImageFormatException {
		if (isJpeg2000(file)) {
			try {
				return Jp2ImageReader.read(Files.readAllBytes(file.toPath()), QUIET);
			} catch (IOException e) {
				throw new ImageFormatException(e.getMessage());
			}
		}
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new ImageFormatException("Unsupported image format: " + file.getName()); //$NON-NLS-1$
		}
		return image;
	}

	private static boolean isJpeg2000(File file) {
		String name = file.getName().toLowerCase();
		for (String ext : JPEG2000_EXTENSIONS) {
			if (name.endsWith("." + ext)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
