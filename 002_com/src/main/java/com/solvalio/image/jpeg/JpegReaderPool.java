package com.solvalio.image.jpeg;

import com.solvalio.pdf.PDFException;

import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Pool of previously used JPEG readers, so that a reader that was returned
 * can be handed out again instead of looking up a new one.
 */
public class JpegReaderPool {
	/**
	 * Pool of readers used to read raster data.
	 */
	private static Vector rasterReaders;
	
	/**
	 * Pool of readers used to read complete images.
	 */
	private static Vector idleReaders;
	
	static {
		rasterReaders = new Vector();
		idleReaders = new Vector();
	}
	
	/**
	 * Get a JPEG reader that is capable of returning the raster data.
	 * @return reader that can return raster data.
	 * @throws PDFException
	 */
	public static ImageReader borrowRasterReader() throws PDFException {
		synchronized (rasterReaders) {
			int sz = rasterReaders.size();
			if (sz > 0) {
				// Takes the most recently returned reader. The lock is released before any ImageIO
				// lookup, so a slow lookup never blocks other borrowers.
				return (ImageReader)rasterReaders.remove(sz - 1);
			}
		}
		
		ImageReader ir = null;
		Iterator iReaders = ImageIO.getImageReadersByFormatName("jpeg"); //$NON-NLS-1$
	
		while (iReaders.hasNext()) {
			ir = (ImageReader)iReaders.next();
	
			// Only a reader that can return raw raster data is accepted. If no registered JPEG
			// reader can, borrowing fails with a PDFException.
			if (ir.canReadRaster()) {
				return ir;
			}
		}

		throw new PDFException("No JPEG Readers"); //$NON-NLS-1$
	}
	
	/**
	 * Get a JPEG reader from the pool used to read complete images, or a new
	 * reader that is capable of returning raster data.
 	 * @return reader used to read complete images.
	 * @throws PDFException
	 */
	public static ImageReader borrowIdleReader() throws PDFException {
		synchronized (idleReaders) {
			int sz = idleReaders.size();
			if (sz > 0) {
				return (ImageReader)idleReaders.remove(sz - 1);
			}
		}
		
		ImageReader ir = null;
		Iterator iReaders = ImageIO.getImageReadersByFormatName("jpeg"); //$NON-NLS-1$
	
		while (iReaders.hasNext()) {
			ir = (ImageReader)iReaders.next();
	
			if (ir.canReadRaster()) {
				// Uses the same lookup as for raster readers, so a fresh idle reader can also read
				// rasters.
				return ir;
			}
		}

		throw new PDFException("No JPEG Readers"); //$NON-NLS-1$
	}
	
	/**
	 * Return an idle reader to the pool.
	 * @param r
	 */
	public static void returnIdleReader(ImageReader r) {
		synchronized (idleReaders) {
			// At most 10 readers are kept. A reader returned to a full pool is simply not added.
			if (idleReaders.size() < 10) {
				// Reset clears the input so the next borrower starts without the previous stream.
				r.reset();
				idleReaders.add(r);
			}
		}
	}
	
	/**
	 * Return a raster reader to the pool.
	 * @param r
	 */
	public static void returnRasterReader(ImageReader r) {
		synchronized (rasterReaders) {
			if (rasterReaders.size() < 10) {
				r.reset();
				rasterReaders.add(r);
			}
		}
	}
}
