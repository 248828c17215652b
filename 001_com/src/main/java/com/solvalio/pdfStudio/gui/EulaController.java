package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.util.AppDirectories;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Shows the licence agreement (EulaDialog) at a first start and blocks until it is answered.
 * OK is enabled only while Accept is selected; OK writes the .eulainfo marker in the settings
 * folder, so the dialog is not shown again, and Cancel ends the program.
 */
public class EulaController {
	private final EulaDialog dialog;

	public EulaController(Frame parent) {
		dialog = new EulaDialog(parent);
		dialog.getAcceptRadio().addActionListener(ae -> dialog.getOkButton().setEnabled(true));
		dialog.getDeclineRadio().addActionListener(ae -> dialog.getOkButton().setEnabled(false));
		dialog.getOkButton().addActionListener(ae -> accept());
		dialog.getCancelButton().addActionListener(ae -> System.exit(0));

		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private void accept() {
		try {
			File dir = new File(AppDirectories.getSettingsPath());
			dir.mkdirs();
			new File(dir, ".eulainfo").createNewFile(); //$NON-NLS-1$
		} catch (IOException e) {
			Logger.log(e);
		}
		dialog.dispose();
	}
}
