package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.prefs.AppPreferences;

import java.io.File;

/**
 * Folders of the program's own files in the user's data directory.
 */
public class StudioPaths {

	/**
	 * The name of the folder that holds the stamp files (PDF, image and custom stamps).
	 */
	public static final String STAMPS_DIR_NAME = "stamps"; //$NON-NLS-1$

	/**
	 * The stamps folder of the data directory, where the stored stamp paths (./stamps/...) lead.
	 */
	public static final File stampsDir = new File(AppPreferences.getDataDir(), STAMPS_DIR_NAME);
}
