package com.solvalio.document.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.ImageUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * An image XObject: a stream with Type XObject, Subtype Image, its size, colour space and
 * samples. JPEG files are kept as they are (DCTDecode); other images are stored as 8-bit RGB
 * or gray samples, compressed with Flate or re-encoded as JPEG, with any alpha channel in a
 * soft mask.
 */
public class ImageFile extends PdfStream {
	private int pixelWidth;
	private int pixelHeight;

	protected ImageFile() {
		put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Loads an image file: JPEG files by their bytes, any other format ImageIO reads by its
	 * pixels.
	 */
	public static ImageFile load(File file) throws IOException, PDFException {
		ImageFile image = new ImageFile();
		if (ImageUtil.isJpegFile(file.getName())) {
			image.setJpegData(readFile(file));
		} else {
			BufferedImage bi = ImageIO.read(file);
			if (bi == null) {
				throw new PDFException("Unrecognized image file: " + file.getName()); //$NON-NLS-1$
			}
			image.setImage(bi, 0, 0);
		}
		return image;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	/**
	 * Reads the stream to its end; the stream stays open.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Stores JPEG data unchanged. Size and colour space come from the frame header (SOFn
	 * marker): 1 component is DeviceGray, 3 DeviceRGB, 4 DeviceCMYK (Adobe JPEGs store CMYK
	 * inverted, so Decode is [1 0 1 0 1 0 1 0]).
	 */
	protected void setJpegData(byte[] data) throws PDFException {
		int i = 2;
		int components = 0;
		while (i + 9 < data.length) {
			if ((data[i] & 0xFF) != 0xFF) {
				i++;
				continue;
			}
			int marker = data[i + 1] & 0xFF;
			int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				pixelHeight = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
				pixelWidth = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
				components = data[i + 9] & 0xFF;
				break;
			}
			i += 2 + length;
		}
		if (components == 0) {
			throw new PDFException("Invalid JPEG data."); //$NON-NLS-1$
		}
		putSize();
		put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$
		if (components == 1) {
			put("ColorSpace", new PdfName("DeviceGray")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (components == 4) {
			put("ColorSpace", new PdfName("DeviceCMYK")); //$NON-NLS-1$ //$NON-NLS-2$
			PdfArray decode = new PdfArray();
			for (int c = 0; c < 4; c++) {
				decode.add(new PdfInteger(1));
				decode.add(new PdfInteger(0));
			}
			put("Decode", decode); //$NON-NLS-1$
		} else {
			put("ColorSpace", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setDataWithFilter(data, DCT_DECODE);
	}

	/**
	 * Stores the pixels of the image. Compression 1 re-encodes them as JPEG at the given quality
	 * (0 to 1; 0 gives 0.8); every other value keeps them exactly, with Flate. Gray images stay
	 * gray; an alpha channel becomes a soft mask, with Flate.
	 */
	protected void setImage(BufferedImage image, int compression, float quality) throws PDFException {
		pixelWidth = image.getWidth();
		pixelHeight = image.getHeight();
		putSize();
		put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$
		boolean gray = image.getColorModel().getNumColorComponents() == 1;
		put("ColorSpace", new PdfName(gray ? "DeviceGray" : "DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		if (image.getColorModel().hasAlpha()) {
			byte[] alpha = new byte[pixelWidth * pixelHeight];
			int k = 0;
			for (int y = 0; y < pixelHeight; y++) {
				for (int x = 0; x < pixelWidth; x++) {
					alpha[k++] = (byte) (image.getRGB(x, y) >>> 24);
				}
			}
			PdfStream mask = new PdfStream();
			mask.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
			mask.put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
			mask.put("Width", new PdfInteger(pixelWidth)); //$NON-NLS-1$
			mask.put("Height", new PdfInteger(pixelHeight)); //$NON-NLS-1$
			mask.put("ColorSpace", new PdfName("DeviceGray")); //$NON-NLS-1$ //$NON-NLS-2$
			mask.put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$
			mask.setDeflatedData(alpha);
			putIndirect("SMask", mask); //$NON-NLS-1$
		}

		if (compression == 1) {
			BufferedImage opaque = new BufferedImage(pixelWidth, pixelHeight, gray ? BufferedImage.TYPE_BYTE_GRAY
					: BufferedImage.TYPE_INT_RGB);
			Graphics2D g = opaque.createGraphics();
			g.drawImage(image, 0, 0, Color.white, null);
			g.dispose();
			setDataWithFilter(encodeJpeg(opaque, quality > 0 ? quality : 0.8f), DCT_DECODE);
			return;
		}

		byte[] samples = new byte[pixelWidth * pixelHeight * (gray ? 1 : 3)];
		int k = 0;
		for (int y = 0; y < pixelHeight; y++) {
			for (int x = 0; x < pixelWidth; x++) {
				if (gray) {
					// gray pixels have equal red, green and blue
					samples[k++] = (byte) image.getRGB(x, y);
				} else {
					int rgb = image.getRGB(x, y);
					samples[k++] = (byte) (rgb >> 16);
					samples[k++] = (byte) (rgb >> 8);
					samples[k++] = (byte) rgb;
				}
			}
		}
		setDeflatedData(samples);
	}

	private void putSize() {
		put("Width", new PdfInteger(pixelWidth)); //$NON-NLS-1$
		put("Height", new PdfInteger(pixelHeight)); //$NON-NLS-1$
	}

	private static byte[] encodeJpeg(BufferedImage image, float quality) throws PDFException {
		try {
			ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next(); //$NON-NLS-1$
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
			ios.close();
			writer.dispose();
			return out.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Error encoding image: " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
