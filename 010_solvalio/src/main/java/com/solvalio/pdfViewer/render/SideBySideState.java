package com.solvalio.pdfViewer.render;

/**
 * The state of the page views during two documents side by side, which scroll and zoom together.
 */
public class SideBySideState extends RenderState {

	public SideBySideState() {
	}
}
