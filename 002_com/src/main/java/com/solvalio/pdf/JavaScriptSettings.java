package com.solvalio.pdf;

import com.solvalio.pdf.model.DocumentModel;

/**
 * Whether documents run their JavaScript. The enabler set here decides for each document; without
 * one, no JavaScript runs.
 */
public class JavaScriptSettings {
	private static IJavaScriptEnabler jsEnabler = null;

	private JavaScriptSettings() {
	}

	public static IJavaScriptEnabler getJSEnabler() {
		return jsEnabler;
	}

	public static void setJSEnabler(IJavaScriptEnabler enabler) {
		jsEnabler = enabler;
	}

	/**
	 * @return true when an enabler is set and it enables JavaScript for the document.
	 */
	public static boolean shouldEnableJS(DocumentModel document) {
		IJavaScriptEnabler enabler = jsEnabler;
		return enabler != null && enabler.enableJavaScript(document);
	}
}
