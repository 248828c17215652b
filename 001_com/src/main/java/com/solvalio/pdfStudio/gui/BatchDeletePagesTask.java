package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch task that deletes a range of pages, numbered from 1, from each file. Pages past the end
 * of a file are left out of its range; a file whose every page is in the range fails, since a
 * document keeps at least one page.
 */
public class BatchDeletePagesTask extends BatchDocumentTask {
	private int fromPage;
	private int toPage;

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("DeletePages"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		String range = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("DeletePages") + " (1-2):", title, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		if (range == null) {
			return false;
		}
		try {
			String[] ends = range.trim().split("\\s*-\\s*"); //$NON-NLS-1$
			fromPage = Integer.parseInt(ends[0]);
			toPage = ends.length > 1 ? Integer.parseInt(ends[1]) : fromPage;
		} catch (NumberFormatException e) {
			return false;
		}
		return fromPage >= 1 && toPage >= fromPage;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		int last = Math.min(toPage, doc.getPageCount());
		if (fromPage > last) {
			return;
		}
		if (fromPage == 1 && last == doc.getPageCount()) {
			throw new PDFException(LabelBundle.lookup.getString("DeletePages") + ": " + fromPage + "-" + last); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		doc.deletePages(fromPage - 1, last - 1);
	}
}
