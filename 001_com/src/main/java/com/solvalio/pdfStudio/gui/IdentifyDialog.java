package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

/**
 * Batch Crop: crops every page of each PDF file the user picks by the same margin, in points, on
 * all four sides. A page too small for the margin keeps its crop box.
 */
public class IdentifyDialog extends BatchDocumentTask {
	private double margin;

	public void showDialog(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("CropPages"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		String value = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString("Margins") + " (pt):", "36"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (value == null) {
			return false;
		}
		try {
			margin = Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		return margin > 0;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		for (int i = 0; i < doc.getPageCount(); i++) {
			PdfPage page = doc.getPage(i);
			Rectangle2D box = page.getCropBox();
			if (box.getWidth() > 2 * margin && box.getHeight() > 2 * margin) {
				page.setCropBox(new Rectangle2D.Double(box.getX() + margin, box.getY() + margin, box.getWidth() - 2 * margin, box.getHeight() - 2 * margin));
			}
		}
	}
}
