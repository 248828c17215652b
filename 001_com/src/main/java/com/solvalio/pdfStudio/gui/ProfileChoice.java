package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The entry a profile combo box shows for the built-in default profile, next to the stored
 * profiles. Callers compare against it by identity.
 */
public class ProfileChoice {
	public static final String DEFAULT_CHOICE = LabelBundle.lookup.getString("Default"); //$NON-NLS-1$

	private ProfileChoice() {
	}
}
