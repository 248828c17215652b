package com.solvalio.pdfStudio.forms.signature;

/**
 * Whether a new signature field takes the signature tool's saved defaults. Adding a signature field
 * from the menu turns them off for that one field.
 */
public class SignatureToolDefaults {
	private static boolean enabled = true;

	private SignatureToolDefaults() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		SignatureToolDefaults.enabled = enabled;
	}
}
