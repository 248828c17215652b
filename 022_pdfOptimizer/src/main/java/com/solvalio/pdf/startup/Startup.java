package com.solvalio.pdf.startup;

import javax.imageio.ImageIO;

/**
 * Set-up run once when a product's main class is loaded: the image readers and writers on the
 * class path are registered, so images in the documents can be read and written.
 */
public class Startup {
	private static boolean started;

	public static synchronized void init(int productId) {
		if (!started) {
			ImageIO.scanForPlugins();
		}
		started = true;
	}
}
