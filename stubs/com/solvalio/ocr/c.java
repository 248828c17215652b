/*
 * Stand-in for the native OCR engine's data path setting, which no registry serves: it keeps the
 * folder of the language data the settings register; with no engine installed nothing reads it.
 */
package com.solvalio.ocr;

public class c {

	private static String dataPath;

	private c() {
	}

	/**
	 * Registers the folder of the engine's language data.
	 */
	public static void b(String path) {
		dataPath = path;
	}
}
