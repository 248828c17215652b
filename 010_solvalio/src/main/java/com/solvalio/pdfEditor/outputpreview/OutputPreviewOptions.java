package com.solvalio.pdfEditor.outputpreview;

/**
 * The settings of an output preview, handed to the preview dialog and back to the listeners
 * when the preview stops.
 */
public class OutputPreviewOptions {

	public OutputPreviewOptions() {
	}
}
