package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;

/**
 * Commits a widget's pending changes to the page that shows it.
 */
public interface ActionHandler {

	void commit(WidgetAnnotation widget) throws PDFException;
}
