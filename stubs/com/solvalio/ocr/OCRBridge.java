/*
 * Stand-in for the bridge to the native OCR engine, which the tree does not hold and no registry
 * serves. No engine is installed: initialization fails, the engine is never loaded and no text is
 * recognised.
 */
package com.solvalio.ocr;

import java.io.IOException;

public class OCRBridge {

	private static final String NO_ENGINE = "No OCR engine is installed on this system";

	private OCRBridge() {
	}

	/**
	 * The folder of the engine's files: none without an engine.
	 */
	public static String getDefaultPath() {
		return null;
	}

	/**
	 * Always fails: there is no engine to start.
	 */
	public static void initialize(Object context, String path) throws IOException {
		throw new IOException(NO_ENGINE);
	}

	public static boolean isInitialized() {
		return false;
	}

	public static boolean isLoaded() {
		return false;
	}

	public static String getLoadError() {
		return NO_ENGINE;
	}
}
