/*
 * askOptions keeps the picked angle in a field that processDocument adds to every page's present
 * rotation, so the choice has to be made before any file is processed.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch task that turns every page of each file by the angle the user picks, clockwise.
 */
public class BatchRotatePagesTask extends BatchDocumentTask {
	/**
	 * Boxed Integers so JOptionPane can list them as choices and hand the picked one back.
	 */
	private static final Integer[] ANGLES = { 90, 180, 270 };
	private int angle;

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("RotatePage"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		Object choice = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("RotatePgsDesc"), title, //$NON-NLS-1$
				JOptionPane.QUESTION_MESSAGE, null, ANGLES, ANGLES[0]);
		// Cancelling or closing the prompt gives null; false is returned and the angle stays
		// unchanged.
		if (choice == null) {
			return false;
		}
		angle = (Integer) choice;
		return true;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		for (int i = 0; i < doc.getPageCount(); i++) {
			// The sum wraps at 360: a page at 270 turned by 180 gives 450 % 360 = 90.
			doc.getPage(i).setRotation((doc.getPage(i).getRotation() + angle) % 360);
		}
	}
}
