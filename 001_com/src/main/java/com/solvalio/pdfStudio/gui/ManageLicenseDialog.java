package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;

/**
 * Manages the computers the licence of this copy is activated on, through the licence service.
 * The tree holds no licence service and the copy holds no licence, so there is nothing to manage:
 * the user is told so.
 */
public class ManageLicenseDialog {

	public ManageLicenseDialog(Component owner, StudioApp app) {
		MessageDialog.showWarning(owner, "No licence server is configured."); //$NON-NLS-1$
	}
}
