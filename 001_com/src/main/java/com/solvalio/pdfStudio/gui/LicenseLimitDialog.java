package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;

/**
 * Manages the computers a key is activated on when the key has reached its limit, by freeing
 * activations with the licence service. The tree holds no licence service, so no activation can
 * be freed.
 */
public class LicenseLimitDialog {

	private final Component owner;

	public LicenseLimitDialog(Component owner, StudioApp app, String key) {
		this.owner = owner;
	}

	/**
	 * @return whether an activation was freed, so registration may be tried again; never.
	 */
	public boolean manage() {
		MessageDialog.showWarning(owner, "No licence server is configured."); //$NON-NLS-1$
		return false;
	}
}
