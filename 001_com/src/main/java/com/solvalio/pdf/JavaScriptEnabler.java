package com.solvalio.pdf;

import com.solvalio.pdf.model.DocumentModel;

/**
 * Enables or disables JavaScript for every document alike.
 */
public class JavaScriptEnabler implements IJavaScriptEnabler {
	private boolean enabled;

	public JavaScriptEnabler(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean enableJavaScript(DocumentModel document) {
		return enabled;
	}
}
