package com.solvalio.pdf;

import com.solvalio.pdf.model.DocumentModel;

/**
 * Decides whether a document's JavaScript runs.
 */
public interface IJavaScriptEnabler {

	public boolean enableJavaScript(DocumentModel document);
}
