/*
 * Encodes a BufferedImage as GIF, stores the given horizontal and vertical resolution in the image
 * metadata, and writes the result to a stream the caller owns.
 */
package com.solvalio.eb.graphics;

import com.solvalio.imaging.io.ImageWriters;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class GifWriter {
	
	public static void writeGif(OutputStream stream, BufferedImage bi, float xres, float yres) throws PDFException, IOException {

		ImageTypeSpecifier spec = ImageTypeSpecifier.createFromRenderedImage(bi);
		ImageWriter writer = ImageWriters.getWriter("gif", spec, true); //$NON-NLS-1$

		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		IIOMetadata metadata = writer.getDefaultImageMetadata(spec, writeParam);

		// The DPI goes into the writer's default metadata before writing, because that same
		// metadata object is passed along with the image.
		ImageUtil.writeDpiMetadata(xres, yres, metadata);

		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(stream);

		writer.setOutput(ios);
		writer.write(null, new IIOImage(bi, null, metadata), writeParam);
		// Closing the memory-cached stream flushes its data but leaves the caller's stream open;
		// that stream is only flushed.
		ios.flush();
		ios.close();
		stream.flush();
	}
}
