package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch Resize: puts every page of each PDF file the user picks on a page of the size the user
 * picks, scaled to fit and centred. The pages keep their content; their comments and form fields
 * are not carried over.
 */
public class AddDialog extends BatchDocumentTask {
	private static final String[] SIZES = { "Letter", "A4", "Legal", "A3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final double[][] POINTS = { { 612, 792 }, { 595, 842 }, { 612, 1008 }, { 842, 1191 } };
	private double width;
	private double height;

	public void showDialog(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("ResizePages"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		Object choice = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("ResizePgsDesc"), title, //$NON-NLS-1$
				JOptionPane.QUESTION_MESSAGE, null, SIZES, SIZES[0]);
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i].equals(choice)) {
				width = POINTS[i][0];
				height = POINTS[i][1];
				return true;
			}
		}
		return false;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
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
