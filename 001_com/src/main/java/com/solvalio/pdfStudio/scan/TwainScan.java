package com.solvalio.pdfStudio.scan;

import com.solvalio.pdf.dialogs.ScanImage;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * One image acquired from a TWAIN source. The source produces the image it scans (a TWAIN source
 * is an image producer); the pixels it delivers are collected here.
 */
public class TwainScan extends ScanImage implements ImageConsumer {

	private BufferedImage pixels;
	private int status = -1;

	/**
	 * Scans one image from the source and waits until it is delivered. A source that delivers no
	 * image leaves the width and height 0.
	 */
	public void acquire(TwainSource source) throws TwainException {
		if (!(source instanceof ImageProducer)) {
			throw new TwainException("The TWAIN source delivers no image: " + source); //$NON-NLS-1$
		}
		ImageProducer producer = (ImageProducer) source;
		synchronized (this) {
			status = -1;
			producer.startProduction(this);
			while (status < 0) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		producer.removeConsumer(this);
		if (status == IMAGEERROR) {
			throw new TwainException("The TWAIN source failed to deliver the image: " + source); //$NON-NLS-1$
		}
		if (status != IMAGEABORTED) {
			setImage(pixels);
		}
	}

	@Override
	public void setDimensions(int width, int height) {
		if (width > 0 && height > 0) {
			pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
	}

	@Override
	public void setProperties(Hashtable<?, ?> props) {
	}

	@Override
	public void setColorModel(ColorModel model) {
	}

	@Override
	public void setHints(int hintflags) {
	}

	@Override
	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] data, int off, int scansize) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				pixels.setRGB(x + col, y + row, model.getRGB(data[off + row * scansize + col] & 0xff));
			}
		}
	}

	@Override
	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] data, int off, int scansize) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				pixels.setRGB(x + col, y + row, model.getRGB(data[off + row * scansize + col]));
			}
		}
	}

	@Override
	public synchronized void imageComplete(int imageStatus) {
		status = imageStatus;
		notifyAll();
	}
}
