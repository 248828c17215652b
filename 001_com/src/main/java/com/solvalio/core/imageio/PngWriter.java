package com.solvalio.core.imageio;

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
 * Writes an image as PNG with its resolution (the pHYs chunk).
 */
public class PngWriter {

	/**
	 * @param xres horizontal resolution in dots per inch
	 * @param yres vertical resolution in dots per inch
	 */
	public static void write(OutputStream os, BufferedImage image, float xres, float yres) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("No PNG writer available"); //$NON-NLS-1$
		}
		ImageWriter writer = writers.next();
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			// pHYs is in pixels per metre: one inch is 0.0254 m.
			IIOMetadataNode phys = new IIOMetadataNode("pHYs"); //$NON-NLS-1$
			phys.setAttribute("pixelsPerUnitXAxis", Integer.toString(Math.round(xres / 0.0254f))); //$NON-NLS-1$
			phys.setAttribute("pixelsPerUnitYAxis", Integer.toString(Math.round(yres / 0.0254f))); //$NON-NLS-1$
			phys.setAttribute("unitSpecifier", "meter"); //$NON-NLS-1$ //$NON-NLS-2$
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0"); //$NON-NLS-1$
			root.appendChild(phys);
			metadata.mergeTree("javax_imageio_png_1.0", root); //$NON-NLS-1$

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
