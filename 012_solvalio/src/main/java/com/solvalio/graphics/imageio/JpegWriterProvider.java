package com.solvalio.graphics.imageio;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Hands out JPEG image writers and takes them back, so that a writer is made once and used
 * again for later images instead of being looked up for each one.
 */
public class JpegWriterProvider {

	private static final ConcurrentLinkedQueue<ImageWriter> idle = new ConcurrentLinkedQueue<ImageWriter>();

	/**
	 * A writer no one else is using: one handed back earlier, or a new one from ImageIO.
	 */
	public static ImageWriter getWriter() {
		ImageWriter writer = idle.poll();
		if (writer != null) {
			return writer;
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IllegalStateException("No JPEG writer is available.");
		}
		return writers.next();
	}

	/**
	 * Takes a writer back once its output is closed; it is reset for the next image.
	 */
	public static void releaseWriter(ImageWriter writer) {
		writer.reset();
		idle.add(writer);
	}
}
