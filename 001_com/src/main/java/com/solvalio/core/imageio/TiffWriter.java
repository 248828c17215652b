/*
 * Writes one image as TIFF through the first ImageIO writer for the format, and fails with
 * IOException when none is installed. Before writing, a greyscale option redraws the image as
 * 8-bit grey, compression is turned off or set to the options' type, and a positive DPI is merged
 * into the standard metadata as a pixel size. The image stream wrapped around os is flushed and
 * closed, and the writer is disposed, even when writing fails.
 */
package com.solvalio.core.imageio;

import com.solvalio.pdf.TIFFOptions;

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
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a single-page TIFF with the options' resolution, compression and colour.
 */
public class TiffWriter {

	public static void write(OutputStream os, BufferedImage image, TIFFOptions options) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("No TIFF writer available"); //$NON-NLS-1$
		}
		// Drawing onto a TYPE_BYTE_GRAY image converts the colours to grey; an image that already
		// has that type is used as it is.
		if (options.isGrayscale() && image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = gray.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = gray;
		}
		ImageWriter writer = writers.next();
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			String compression = options.getCompression();
			// A null compression and the no-compression constant both disable compression. Any
			// other string is passed on as the writer's compression type name.
			if (compression == null || TIFFOptions.TIFF_NO_COMPRESSION.equals(compression)) {
				param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
			} else {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(compression);
			}
			// The metadata is built after the grey conversion, so it matches the image type that
			// is actually written.
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			// A DPI of zero or less keeps the writer's default resolution. For example, 300 DPI
			// gives 25.4 / 300, about 0.0847 mm per pixel, on both axes.
			if (options.getDPI() > 0 && metadata.isStandardMetadataFormatSupported()) {
				// The standard format gives the pixel size in millimetres.
				String pixelSize = Float.toString(25.4f / options.getDPI());
				IIOMetadataNode horizontal = new IIOMetadataNode("HorizontalPixelSize"); //$NON-NLS-1$
				horizontal.setAttribute("value", pixelSize); //$NON-NLS-1$
				IIOMetadataNode vertical = new IIOMetadataNode("VerticalPixelSize"); //$NON-NLS-1$
				vertical.setAttribute("value", pixelSize); //$NON-NLS-1$
				IIOMetadataNode dimension = new IIOMetadataNode("Dimension"); //$NON-NLS-1$
				dimension.appendChild(horizontal);
				dimension.appendChild(vertical);
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0"); //$NON-NLS-1$
				root.appendChild(dimension);
				metadata.mergeTree("javax_imageio_1.0", root); //$NON-NLS-1$
			}

			ImageOutputStream ios = ImageIO.createImageOutputStream(os);
			try {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, metadata), param);
			} finally {
				ios.flush();
				ios.close();
			}
		} finally {
			writer.dispose();
		}
	}
}
