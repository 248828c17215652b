package com.solvalio.document.xref;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as PNG with its resolution in the pHYs chunk.
 */
public class PngEncoder {

	/**
	 * Writes the image, alpha included, with dpiX by dpiY stored as pixels per metre: 72 dpi
	 * becomes 2835 (72 / 0.0254, rounded).
	 */
	public static void encode(OutputStream out, BufferedImage image, int dpiX, int dpiY) throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName("png"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("No PNG writer available."); //$NON-NLS-1$
		}
		ImageWriter writer = (ImageWriter) writers.next();
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
		IIOMetadata meta = writer.getDefaultImageMetadata(type, null);

		IIOMetadataNode phys = new IIOMetadataNode("pHYs"); //$NON-NLS-1$
		phys.setAttribute("pixelsPerUnitXAxis", Integer.toString((int) Math.round(dpiX / 0.0254))); //$NON-NLS-1$
		phys.setAttribute("pixelsPerUnitYAxis", Integer.toString((int) Math.round(dpiY / 0.0254))); //$NON-NLS-1$
		phys.setAttribute("unitSpecifier", "meter"); //$NON-NLS-1$ //$NON-NLS-2$
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0"); //$NON-NLS-1$
		root.appendChild(phys);
		meta.mergeTree("javax_imageio_png_1.0", root); //$NON-NLS-1$

		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, meta), null);
		} finally {
			ios.close();
			writer.dispose();
		}
		out.flush();
	}
}
