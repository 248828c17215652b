package com.solvalio.pdfStudio.prefs;

/**
 * The values of the export settings' SVG output choice (getSvgConvertTo): one SVG file for the
 * whole document, or one file per page.
 */
public class SvgExportOptions {
	public static final Boolean SINGLE_FILE = Boolean.TRUE;
	public static final Boolean SEPARATE_FILES = Boolean.FALSE;

	private SvgExportOptions() {
	}
}
