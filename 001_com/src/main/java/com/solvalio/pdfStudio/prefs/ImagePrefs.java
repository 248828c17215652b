package com.solvalio.pdfStudio.prefs;

import com.solvalio.pdfStudio.imaging.ImagePlacer;

/**
 * How images opened as documents are put on their pages.
 */
public class ImagePrefs {

	private static final ImagePlacer placer = new ImagePlacer();

	private ImagePrefs() {
	}

	public static ImagePlacer getImagePlacer() {
		return placer;
	}
}
