package com.solvalio.document.xref;

import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.jpeg.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes page images as TIFF with the compression, colour and resolution of a TIFFOptions.
 */
public class TiffEncoder {

	/**
	 * Writes the image as a one-page TIFF.
	 */
	public static void encode(OutputStream out, BufferedImage image, TIFFOptions options) throws IOException {
		ImageWriter writer = getWriter();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			BufferedImage prepared = prepare(image, options);
			ImageWriteParam param = createParam(writer, options);
			writer.write(null, new IIOImage(prepared, null, createMetadata(writer, prepared, param, options)), param);
		} finally {
			ios.close();
			writer.dispose();
		}
		out.flush();
	}

	static ImageWriter getWriter() throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName("tiff"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("No TIFF writer available."); //$NON-NLS-1$
		}
		return (ImageWriter) writers.next();
	}

	/**
	 * The CCITT compressions take black and white only, so the image is turned to one bit per
	 * pixel for them; grayscale options give eight-bit gray, and all others RGB. TIFF pages are
	 * opaque: transparent areas are laid on white.
	 */
	static BufferedImage prepare(BufferedImage image, TIFFOptions options) {
		int type;
		if (isBilevel(options)) {
			type = BufferedImage.TYPE_BYTE_BINARY;
		} else if (options.isGrayscale()) {
			type = BufferedImage.TYPE_BYTE_GRAY;
		} else {
			type = BufferedImage.TYPE_INT_RGB;
		}
		if (image.getType() == type) {
			return image;
		}
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, Color.white, null);
		g.dispose();
		return result;
	}

	private static boolean isBilevel(TIFFOptions options) {
		return options.getCompression() != null && options.getCompression().startsWith("CCITT"); //$NON-NLS-1$
	}

	/**
	 * A null or TIFF_NO_COMPRESSION compression writes uncompressed data; other names are the
	 * TIFF compression types of the ImageIO writer.
	 */
	static ImageWriteParam createParam(ImageWriter writer, TIFFOptions options) {
		ImageWriteParam param = writer.getDefaultWriteParam();
		String compression = options.getCompression();
		if (compression == null || TIFFOptions.TIFF_NO_COMPRESSION.equals(compression)) {
			param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
		} else {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compression);
		}
		return param;
	}

	/**
	 * Metadata for the prepared image with its resolution set to the options' DPI.
	 */
	static IIOMetadata createMetadata(ImageWriter writer, BufferedImage prepared, ImageWriteParam param,
			TIFFOptions options) throws IOException {
		IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(prepared), param);
		if (options.getDPI() > 0) {
			ImageUtil.writeDpiMetadata(options.getDPI(), options.getDPI(), meta);
		}
		return meta;
	}
}
