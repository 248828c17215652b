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

import org.w3c.dom.NodeList;

/**
 * Writes an image as GIF: the colours are reduced to a palette of at most 256 and fully
 * transparent pixels stay transparent.
 */
public class RasterEncoder {

	/**
	 * GIF carries no resolution, only the shape of a pixel: when dpiX and dpiY differ, the
	 * screen descriptor's aspect ratio is set to dpiY / dpiX (stored as 64 * ratio - 15, from 1
	 * to 255), so the image shows at the same proportions.
	 */
	public static void encode(OutputStream out, BufferedImage image, int dpiX, int dpiY) throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName("gif"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("No GIF writer available."); //$NON-NLS-1$
		}
		ImageWriter writer = (ImageWriter) writers.next();
		IIOMetadata streamMeta = null;
		if (dpiX > 0 && dpiY > 0 && dpiX != dpiY) {
			streamMeta = writer.getDefaultStreamMetadata(null);
			String format = "javax_imageio_gif_stream_1.0"; //$NON-NLS-1$
			IIOMetadataNode root = (IIOMetadataNode) streamMeta.getAsTree(format);
			NodeList nodes = root.getElementsByTagName("LogicalScreenDescriptor"); //$NON-NLS-1$
			if (nodes.getLength() > 0) {
				int ratio = (int) Math.round(64.0 * dpiY / dpiX - 15);
				((IIOMetadataNode) nodes.item(0)).setAttribute("pixelAspectRatio", //$NON-NLS-1$
						Integer.toString(Math.max(1, Math.min(255, ratio))));
				streamMeta.setFromTree(format, root);
			}
		}

		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(streamMeta, new IIOImage(image, null,
					writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null)), null);
		} finally {
			ios.close();
			writer.dispose();
		}
		out.flush();
	}
}
