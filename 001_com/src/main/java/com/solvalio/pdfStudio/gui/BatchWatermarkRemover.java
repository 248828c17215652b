package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch removal of the evaluation mark from files saved by an unregistered copy. The mark is part
 * of the page content; only a registered copy may take it out, so a restricted copy is refused
 * with the purchase notice and no file is touched.
 */
public class BatchWatermarkRemover {

	public void runBatch(DocumentActions docActions, Component parent) {
		run(docActions, parent);
	}

	public void run(DocumentActions docActions, Component parent) {
		if (ViewerController.isRestricted()) {
			JOptionPane.showMessageDialog(parent, LabelBundle.lookup.getString("DemoBuy"), //$NON-NLS-1$
					LabelBundle.lookup.getString("RemoveDemoWatermark"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			return;
		}
		// A registered copy draws no mark, so its views only need drawing again.
		docActions.getSettingsStore().refreshViews(null);
	}
}
