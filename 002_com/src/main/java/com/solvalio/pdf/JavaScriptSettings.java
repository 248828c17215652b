package com.solvalio.pdf;

import com.solvalio.pdf.model.DocumentModel;

/**
 * Whether documents run their JavaScript. The enabler set here decides for each document; without
 * one, no JavaScript runs.
 */
public class JavaScriptSettings {
	private static IJavaScriptEnabler jsEnabler = null;
	// the script's alerts and dialogs are shown; off, an alert is only printed
	private static boolean allowPopups = false;
	private static boolean silenceErrors = false;
	private static boolean submitFormWarn = true;
	private static boolean mailDocWarn = true;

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

	public static boolean isAllowPopups() {
		return allowPopups;
	}

	public static void setAllowPopups(boolean allow) {
		allowPopups = allow;
	}

	public static boolean isSilenceErrors() {
		return silenceErrors;
	}

	public static void setSilenceErrors(boolean silence) {
		silenceErrors = silence;
	}

	public static boolean isSubmitFormWarn() {
		return submitFormWarn;
	}

	public static void setSubmitFormWarn(boolean warn) {
		submitFormWarn = warn;
	}

	public static boolean isMailDocWarn() {
		return mailDocWarn;
	}

	public static void setMailDocWarn(boolean warn) {
		mailDocWarn = warn;
	}

	private static java.util.Map<String, String> identityProperties = null;

	/**
	 * @return what the scripts' identity object reports ("name", "loginName", "email",
	 *         "corporation"), or null when the program set none
	 */
	public static java.util.Map<String, String> getIdentityProperties() {
		return identityProperties;
	}

	public static void setIdentityProperties(java.util.Map<String, String> identity) {
		identityProperties = identity;
	}
}
