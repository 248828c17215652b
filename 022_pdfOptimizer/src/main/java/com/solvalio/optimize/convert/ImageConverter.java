package com.solvalio.optimize.convert;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.jpeg.JpegWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdfOptimizer.ImageOutput;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes an image again as its output asks: scaled down to the output's pixel size, in the
 * output's colour space, with the output's compression.
 */
public class ImageConverter {
	private static final int JPEG = 1;

	private static final int BILEVEL = 3;

	private static final int FLATE = 4;

	private static final int RGB = 1;

	private static final int GRAY = 2;

	private static final int CMYK = 3;

	private static final int BW = 4;

	/**
	 * Converts the image. It is left as it is, and false returned, where the output cannot be
	 * made from it here, or where the new data is no smaller and the size is the same: image
	 * masks, colour-key masked images, CMYK output, JPEG 2000 and bilevel (CCITT)
	 * compression, CMYK images to be kept CMYK, and images that cannot be decoded.
	 * 
	 * @param cmykToRgb
	 *            whether a CMYK image may be written as RGB.
	 * @return true when the image has new data.
	 */
	public static boolean convert(ConvertedImage image, boolean cmykToRgb) throws PDFException {
		ImageStream src = image.getStream();
		ImageOutput output = image.getOutput();
		if (src.isImageMask()) {
			return false;
		}

		int compression = output.getCompression();
		if (compression == 0) {
			String own = src.getCompressionName();
			compression = own.equals("DCTDecode") || own.equals("DCT") ? JPEG : FLATE;
		}
		if (compression != JPEG && compression != FLATE) {
			return false;
		}
		// A colour-key mask names sample values of the old data.
		if (src.getImageObject().get("Mask") instanceof PdfArray) {
			return false;
		}

		int colorSpace = output.getColorSpace();
		if (colorSpace == 0) {
			if (src.getComponents() == 1) {
				colorSpace = src.getBitsPerComponent() == 1 ? BW : GRAY;
			} else {
				colorSpace = RGB;
			}
		}
		if (colorSpace == CMYK || (colorSpace == RGB && src.getComponents() == 4 && !cmykToRgb)) {
			return false;
		}
		if (colorSpace == BW && compression == JPEG) {
			colorSpace = GRAY;
		}

		BufferedImage decoded = src.getImage();
		if (decoded == null) {
			return false;
		}

		// Images are only ever scaled down.
		int width = output.getImageWidth() > 0 ? Math.min(output.getImageWidth(), decoded.getWidth()) : decoded.getWidth();
		int height = output.getImageHeight() > 0 ? Math.min(output.getImageHeight(), decoded.getHeight()) : decoded.getHeight();
		BufferedImage scaled = scale(opaque(decoded), width, height);

		byte[] data;
		String filter;
		String csName = colorSpace == RGB ? "DeviceRGB" : "DeviceGray";
		int bpc = colorSpace == BW ? 1 : 8;
		try {
			if (compression == JPEG) {
				BufferedImage jpeg = colorSpace == GRAY ? toGray(scaled) : scaled;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				JpegWriter.writeJpeg(out, jpeg, 72, 72, output.getCompressionQuality());
				data = out.toByteArray();
				filter = "DCTDecode";
			} else {
				data = deflate(samples(scaled, colorSpace));
				filter = "FlateDecode";
			}
		} catch (IOException e) {
			throw new PDFException("Unable to encode image: " + e.getMessage(), e);
		}

		if (data.length >= src.getImageObject().getRawBytes().length && width == src.getWidth()
				&& height == src.getHeight()) {
			return false;
		}

		image.setResult(data, filter, csName, bpc, width, height);
		return true;
	}

	/**
	 * The colours of the image without its alpha: a soft mask stays with the image object, so the
	 * colours are written as they are.
	 */
	private static BufferedImage opaque(BufferedImage image) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				rgb.setRGB(x, y, image.getRGB(x, y) & 0xFFFFFF);
			}
		}
		return rgb;
	}

	/**
	 * Scales down in steps of at most half, so every source pixel counts in the result.
	 */
	private static BufferedImage scale(BufferedImage image, int width, int height) {
		while (image.getWidth() != width || image.getHeight() != height) {
			int w = Math.max(width, image.getWidth() / 2);
			int h = Math.max(height, image.getHeight() / 2);
			BufferedImage next = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = next.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			image = next;
		}
		return image;
	}

	private static int luminance(int rgb) {
		return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
	}

	private static BufferedImage toGray(BufferedImage image) {
		BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				gray.getRaster().setSample(x, y, 0, luminance(image.getRGB(x, y)));
			}
		}
		return gray;
	}

	/**
	 * The samples of the image, row by row: three bytes a pixel for RGB, one for gray, and for
	 * black and white one bit a pixel (1 is white), each row padded to a whole byte.
	 */
	private static byte[] samples(BufferedImage image, int colorSpace) {
		int w = image.getWidth();
		int h = image.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			int bits = 0;
			int nbits = 0;
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				if (colorSpace == RGB) {
					out.write((rgb >> 16) & 0xFF);
					out.write((rgb >> 8) & 0xFF);
					out.write(rgb & 0xFF);
				} else if (colorSpace == GRAY) {
					out.write(luminance(rgb));
				} else {
					bits = (bits << 1) | (luminance(rgb) >= 128 ? 1 : 0);
					if (++nbits == 8) {
						out.write(bits);
						bits = 0;
						nbits = 0;
					}
				}
			}
			if (nbits > 0) {
				out.write(bits << (8 - nbits));
			}
		}
		return out.toByteArray();
	}

	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);
		deflater.write(data);
		deflater.close();
		return out.toByteArray();
	}
}
