/*
 * Stand-in for the installer of the native OCR engine's language data, which no registry serves.
 * No engine is installed, so there is no data and nothing can be installed.
 */
package com.solvalio.ocr;

import java.awt.Component;

public class TessDataInstaller {

	private TessDataInstaller() {
	}

	public static boolean isInstalled() {
		return OCRBridge.isLoaded();
	}

	/**
	 * The folder the engine's data goes to: none without an engine.
	 */
	public static String getDefaultLocation() {
		return OCRBridge.getDefaultPath();
	}

	/**
	 * Always fails: there is no engine to install data for.
	 */
	public static void install(Component parent, String location) throws OCRException {
		throw new OCRException(OCRBridge.getLoadError());
	}
}
