package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.panel.DialogResult;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the margins, in points, to cut off the pages and sets their crop boxes: of one page
 * when one is given and "Current Page" stays checked, else of every page.
 */
public class CropPagesDialog {

	private CropPagesDialog() {
	}

	/**
	 * @param settings not used: the dialog always starts with no margins
	 * @param page the page to crop, or null for every page
	 */
	public static DialogResult showDialog(NotesViewer viewer, Component parent, StudioApp studio, Object settings, PdfPage page) {
		PdfDocumentReader doc = viewer.getDocument();
		if (doc == null) {
			return DialogResult.CANCEL;
		}
		JSpinner left = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 14400.0, 1.0));
		JSpinner top = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 14400.0, 1.0));
		JSpinner right = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 14400.0, 1.0));
		JSpinner bottom = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 14400.0, 1.0));
		JCheckBox currentOnly = new JCheckBox(LabelBundle.lookup.getString("CurrentPage"), page != null); //$NON-NLS-1$
		currentOnly.setEnabled(page != null);

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel(LabelBundle.lookup.getString("Margins") + " (pt)")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel());
		panel.add(new JLabel(Localizer.bundle.getString("Left"))); //$NON-NLS-1$
		panel.add(left);
		panel.add(new JLabel(Messages.getString("Top"))); //$NON-NLS-1$
		panel.add(top);
		panel.add(new JLabel(Localizer.bundle.getString("Right"))); //$NON-NLS-1$
		panel.add(right);
		panel.add(new JLabel(Messages.getString("Bottom"))); //$NON-NLS-1$
		panel.add(bottom);
		panel.add(currentOnly);

		if (JOptionPane.showConfirmDialog(parent, panel, LabelBundle.lookup.getString("CropPages"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return DialogResult.CANCEL;
		}

		double l = ((Number) left.getValue()).doubleValue();
		double t = ((Number) top.getValue()).doubleValue();
		double r = ((Number) right.getValue()).doubleValue();
		double b = ((Number) bottom.getValue()).doubleValue();
		try {
			if (page != null && currentOnly.isSelected()) {
				crop(page, l, t, r, b);
			} else {
				for (int i = 0; i < doc.getPageCount(); i++) {
					crop(doc.getPage(i), l, t, r, b);
				}
			}
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(parent, LabelBundle.lookup.getString("CropPages"), e.getMessage(), e); //$NON-NLS-1$
			return DialogResult.CANCEL;
		}
		doc.setModified(true);
		// laid out again at the pages' new sizes, the window's Save following the change
		viewer.update();
		studio.updateMenus(studio.findWindowFor(viewer));
		return DialogResult.OK;
	}

	/**
	 * A page the margins would leave nothing of keeps its crop box.
	 */
	private static void crop(PdfPage page, double left, double top, double right, double bottom) throws PDFException {
		double width = page.getCropWidth() - left - right;
		double height = page.getCropHeight() - top - bottom;
		if (width > 0 && height > 0) {
			page.setCropBox(new Rectangle2D.Double(page.getCropX() + left, page.getCropY() + bottom, width, height));
		}
	}
}
