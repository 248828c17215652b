package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch Initial View: sets the magnification each PDF file the user picks opens with, on its
 * first page.
 */
public class SignatureCommand extends BatchDocumentTask {
	private static final String[] ZOOMS = { "50", "75", "100", "125", "150", "200" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private String zoom;

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("InitialViewBatch"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		Object choice = JOptionPane.showInputDialog(parent, "%", title, JOptionPane.QUESTION_MESSAGE, null, ZOOMS, ZOOMS[2]); //$NON-NLS-1$
		zoom = (String) choice;
		return zoom != null;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		doc.setInitialView(0, zoom);
	}
}
