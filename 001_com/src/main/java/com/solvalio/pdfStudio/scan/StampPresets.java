package com.solvalio.pdfStudio.scan;

/**
 * The saved stamp presets of the scan settings, read again when the settings are reset. Nothing keeps them in memory
 * between uses, so a reload has nothing to drop.
 */
public class StampPresets {

	private StampPresets() {
	}

	public static void reload() {
	}
}
