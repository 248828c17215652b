package com.solvalio.pdfViewer.render;

/**
 * The state of the page views during an output preview: the pages proofed in the output profile set on it.
 */
public class OutputPreviewState extends RenderState {

	public OutputPreviewState() {
	}
}
