package com.solvalio.pdfStudio.prefs;

import com.solvalio.pdfStudio.imaging.ImagePlacer;

/**
 * The placement imported images start with: the program's image placement, or the one last made
 * the default in the import's placement preferences (for the session).
 */
public class PlacementPrefs {

	private static ImagePlacer placement;

	private PlacementPrefs() {
	}

	public static synchronized ImagePlacer getPlacement() {
		return placement != null ? placement : ImagePrefs.getImagePlacer();
	}

	public static synchronized void savePlacement(ImagePlacer placer) {
		placement = placer;
	}
}
