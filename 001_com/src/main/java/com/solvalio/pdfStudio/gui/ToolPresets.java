package com.solvalio.pdfStudio.gui;

/**
 * The saved tool presets, read again when the settings are reset. Nothing keeps them in memory
 * between uses, so a reload has nothing to drop.
 */
public class ToolPresets {

	private ToolPresets() {
	}

	public static void reload() {
	}
}
