package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch Extract: keeps a range of pages, numbered from 1, of each PDF file the user picks and
 * writes them as a new file. Pages past the end of a file are left out of its range.
 */
public class SecurityCommand extends BatchDocumentTask {
	private int fromPage;
	private int toPage;

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("Extract"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		String range = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("BExtractDesc") + " (1-2):", title, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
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
		int count = doc.getPageCount();
		if (fromPage > count) {
			throw new PDFException(LabelBundle.lookup.getString("Extract") + ": " + fromPage + "-" + toPage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (toPage < count) {
			doc.deletePages(toPage, count - 1);
		}
		if (fromPage > 1) {
			doc.deletePages(0, fromPage - 2);
		}
	}
}
