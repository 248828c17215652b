/*
 * Callback that is handed the viewer panel and may fail with PDFException.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.toolbar.Viewer;

public interface DocumentListener {

	public void handleDocument (Viewer viewerPanel) throws PDFException;
}
