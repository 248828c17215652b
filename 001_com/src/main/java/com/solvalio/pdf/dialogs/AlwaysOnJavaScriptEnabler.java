package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.model.DocumentModel;

/**
 * The JavaScript enabler of the "on" mode: the scripts of every document run. The settings store
 * the mode by the enabler's class, so this one is kept apart from the "auto" mode's
 * {@link com.solvalio.pdf.JavaScriptEnabler}.
 */
public class AlwaysOnJavaScriptEnabler implements IJavaScriptEnabler {

	@Override
	public boolean enableJavaScript(DocumentModel document) {
		return true;
	}
}
