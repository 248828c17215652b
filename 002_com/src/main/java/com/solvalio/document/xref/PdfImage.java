package com.solvalio.document.xref;

import com.solvalio.document.ImageOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.ImageUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image to be placed in a document, with the resolution it was made at, so a page can take
 * its size in points: pixels * 72 / dpi.
 */
public class PdfImage extends ImageFile {
	private int dpiX = 72;
	private int dpiY = 72;

	private PdfImage() {
	}

	/**
	 * @param compression 1 stores the pixels as JPEG at the given quality, any other value
	 *            keeps them exactly (Flate)
	 */
	public PdfImage(BufferedImage image, int dpiX, int dpiY, int compression, float quality) throws PDFException {
		setImage(image, compression, quality);
		setResolution(dpiX, dpiY);
	}

	/**
	 * An image drawn on a page; without options it is stored losslessly.
	 */
	public PdfImage(Image image, ImageOptions options) throws PDFException {
		BufferedImage bi = ImageUtil.asBufferedImage(image);
		if (options != null) {
			setImage(bi, options.getCompression(), options.getQuality());
		} else {
			setImage(bi, 0, 0);
		}
	}

	/**
	 * Reads an image file. JPEG files are kept as they are, at the density of their JFIF header;
	 * other formats are read by ImageIO and stored losslessly at 72 dpi.
	 */
	public static PdfImage fromFile(File file) throws IOException, PDFException {
		if (ImageUtil.isJpegFile(file.getName())) {
			return fromJpeg(readFile(file));
		}
		BufferedImage bi = ImageIO.read(file);
		if (bi == null) {
			throw new PDFException("Unrecognized image file: " + file.getName()); //$NON-NLS-1$
		}
		return new PdfImage(bi, 72, 72, 0, 0);
	}

	/**
	 * Reads JPEG data from the stream, to its end.
	 */
	public static PdfImage fromStream(InputStream in) throws IOException, PDFException {
		return fromJpeg(readAll(in));
	}

	private static PdfImage fromJpeg(byte[] data) throws PDFException {
		PdfImage image = new PdfImage();
		image.setJpegData(data);
		image.readDensity(data);
		return image;
	}

	/**
	 * The density of a JFIF (APP0) header: units 1 are dots per inch, 2 dots per centimetre
	 * (118 per cm gives 300 dpi). Without one, or with units 0 (aspect ratio only), 72 stays.
	 */
	private void readDensity(byte[] data) {
		if (data.length > 18 && (data[2] & 0xFF) == 0xFF && (data[3] & 0xFF) == 0xE0 && data[6] == 'J' && data[7] == 'F'
				&& data[8] == 'I' && data[9] == 'F') {
			int units = data[13];
			int x = ((data[14] & 0xFF) << 8) | (data[15] & 0xFF);
			int y = ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
			if (units == 1 && x > 0 && y > 0) {
				setResolution(x, y);
			} else if (units == 2 && x > 0 && y > 0) {
				setResolution((int) Math.round(x * 2.54), (int) Math.round(y * 2.54));
			}
		}
	}

	/**
	 * Sets the resolution; values of 0 or less mean 72 dpi.
	 */
	public void setResolution(int dpiX, int dpiY) {
		this.dpiX = dpiX > 0 ? dpiX : 72;
		this.dpiY = dpiY > 0 ? dpiY : 72;
	}

	/**
	 * Width in points at the image's resolution.
	 */
	double getPointWidth() {
		return getPixelWidth() * 72.0 / dpiX;
	}

	double getPointHeight() {
		return getPixelHeight() * 72.0 / dpiY;
	}
}
