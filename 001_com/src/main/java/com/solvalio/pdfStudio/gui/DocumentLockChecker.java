package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.panel.DialogResult;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Resize Pages on the open document: the user picks a page size, and every page is put on a
 * page of that size, scaled to fit and centred (as the batch resize does with files).
 */
public class DocumentLockChecker {
	private static final String[] SIZES = { "Letter", "A4", "Legal", "A3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final double[][] POINTS = { { 612, 792 }, { 595, 842 }, { 612, 1008 }, { 842, 1191 } };

	private final Component parent;
	private final Viewer viewer;

	public DocumentLockChecker(Component parent, Viewer viewer) {
		this.parent = parent;
		this.viewer = viewer;
	}

	/**
	 * Asks for the size and resizes the pages: CANCEL when the user closed the choice or there is
	 * no document.
	 */
	public DialogResult showDialog() {
		PdfDocumentReader doc = viewer.getDocument();
		if (doc == null) {
			return DialogResult.CANCEL;
		}
		String title = LabelBundle.lookup.getString("ResizePages"); //$NON-NLS-1$
		Object choice = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("ResizePgsDesc"), title, //$NON-NLS-1$
				JOptionPane.QUESTION_MESSAGE, null, SIZES, SIZES[0]);
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i].equals(choice)) {
				try {
					try {
						resize(doc, POINTS[i][0], POINTS[i][1]);
					} finally {
						// the pages put in and taken out do not mark the document changed
						doc.setModified(true);
					}
				} catch (PDFException e) {
					Logger.log(e);
					MessageDialog.showError(parent, e);
				}
				return DialogResult.OK;
			}
		}
		return DialogResult.CANCEL;
	}

	private static void resize(PdfDocumentReader doc, double width, double height) throws PDFException {
		int count = doc.getPageCount();
		for (int i = 0; i < count; i++) {
			// The resized copy goes right after the page, which is then removed.
			PdfPage page = doc.getPage(i);
			double scale = Math.min(width / page.getCropWidth(), height / page.getCropHeight());
			PdfPage resized = doc.insertBlankPage(width, height, i + 1);
			resized.drawPageContents(page, (width - page.getCropWidth() * scale) / 2, (height - page.getCropHeight() * scale) / 2, scale, scale);
			doc.removePage(i);
		}
	}
}
