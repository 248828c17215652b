/*
 * Callback that renders a page into the given Viewer and may throw PDFException.
 */
package com.solvalio.viewer.toolbar;

import com.solvalio.pdf.PDFException;

public interface PageRenderCallback {
	void renderPage(Viewer Viewer) throws PDFException;
}
