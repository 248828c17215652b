package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PageDimension;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how many blank pages to add. With a document, they are inserted after the page the user
 * picks, the size of the page they follow; without one, they make a new document of the default
 * page size, which getResult returns.
 */
public class ReplacePagesDialog2 {
	private final NotesViewer viewer;
	private final String title;
	private PdfDocumentReader result;

	public ReplacePagesDialog2(NotesViewer viewer) {
		this(viewer, LabelBundle.lookup.getString("AddBlankPage")); //$NON-NLS-1$
	}

	public ReplacePagesDialog2(NotesViewer viewer, String title) {
		this.viewer = viewer;
		this.title = title;
	}

	/**
	 * @param doc the document to add the pages to, or null for a new document.
	 * @param pageNumber the index, from 0, of the page the pages go after by default.
	 * @return true if the pages were added.
	 */
	public boolean show(DocumentActions docActions, PdfDocumentReader doc, String pageNumber, AppSettings options) {
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		JSpinner countSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
		panel.add(new JLabel(Localizer.bundle.getString("Pages"))); //$NON-NLS-1$
		panel.add(countSpinner);
		JSpinner afterSpinner = null;
		if (doc != null) {
			int current = 1;
			try {
				current = Integer.parseInt(pageNumber) + 1;
			} catch (NumberFormatException e) {
				// the last page then
				current = doc.getPageCount();
			}
			current = Math.max(0, Math.min(current, doc.getPageCount()));
			afterSpinner = new JSpinner(new SpinnerNumberModel(current, 0, doc.getPageCount(), 1));
			panel.add(new JLabel(LabelBundle.lookup.getString("AfterPage"))); //$NON-NLS-1$
			panel.add(afterSpinner);
		}

		if (JOptionPane.showConfirmDialog(viewer, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}

		int count = (Integer) countSpinner.getValue();
		try {
			addPages(doc, count, afterSpinner == null ? 0 : (Integer) afterSpinner.getValue(), options);
		} catch (PDFException e) {
			Logger.log(e);
			JOptionPane.showMessageDialog(viewer, Localizer.bundle.getString("Error") + ": " + e.getMessage(), title, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	private void addPages(PdfDocumentReader doc, int count, int after, AppSettings options) throws PDFException {
		if (doc == null) {
			PageDimension size = options.getPageSizeObject();
			result = EditionUtil.createBlankDocument();
			for (int i = 0; i < count; i++) {
				result.addBlankPage(size.getWidth(), size.getHeight());
			}
		} else {
			// The pages take the size of the page they follow, or of the first page.
			int model = Math.max(0, after - 1);
			double width = doc.getPage(model).getCropWidth();
			double height = doc.getPage(model).getCropHeight();
			for (int i = 0; i < count; i++) {
				doc.insertBlankPage(width, height, after + i);
			}
			result = doc;
		}
	}

	public PdfDocumentReader getResult() {
		return result;
	}
}
