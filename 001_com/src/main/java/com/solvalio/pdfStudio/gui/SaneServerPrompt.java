package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Window;

/**
 * Asks for the scan server (saned) to connect to when the one on this computer cannot be
 * reached.
 */
public class SaneServerPrompt {

	private SaneServerPrompt() {
	}

	/**
	 * @return the host name the user typed, or null when the prompt was cancelled.
	 */
	public static String askForServer(Window owner) {
		return MessageDialog.promptInput(owner, "The scan server (saned) on this computer cannot be reached. Scan server:"); //$NON-NLS-1$
	}
}
