/*
 * Shows one page's size and rotation in a confirm dialog and writes the rotation back only when OK
 * is pressed and the choice differs from the page's. Changing it marks the document modified and
 * repaints that page in the frame.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.GridLayout;
import java.awt.Window;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the properties of one page: its size, and its rotation, which the user may change.
 */
public class PagePropertiesDialog {
	private static final Integer[] ROTATIONS = { 0, 90, 180, 270 };

	/**
	 * @param pageIndex the page, zero-based
	 */
	public void showDialog(Window owner, DocumentFrame frame, int pageIndex) {
		PdfDocumentReader doc = frame.getDocument();
		// With no document or an index outside 0..pageCount-1, nothing is shown.
		if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) {
			return;
		}
		PdfPage page = doc.getPage(pageIndex);

		DecimalFormat df = new DecimalFormat("0.##"); //$NON-NLS-1$
		JComboBox<Integer> rotationBox = new JComboBox<Integer>(ROTATIONS);
		// Folds any stored angle into 0..359 to match a combo entry: -90 gives ((-90 % 360) + 360)
		// % 360 = 270, and 450 gives 90.
		rotationBox.setSelectedItem(Integer.valueOf(((page.getRotation() % 360) + 360) % 360));

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel(Localizer.AnnotationStrings.getString("Page") + " " + (pageIndex + 1))); //$NON-NLS-1$ //$NON-NLS-2$
		// Crop sizes are in points, 72 to the inch, so 612 x 792 shows as "8.5 x 11 in";
		// DecimalFormat drops zero decimals.
		panel.add(new JLabel(df.format(page.getCropWidth() / 72) + " x " + df.format(page.getCropHeight() / 72) + " in")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel(Messages.getString("Rotation"))); //$NON-NLS-1$
		panel.add(rotationBox);

		if (JOptionPane.showConfirmDialog(owner, panel, Messages.getString("PageProperties"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		int rotation = (Integer) rotationBox.getSelectedItem();
		// The check is against the raw stored angle, so a page stored as -90 with 270 kept in the
		// combo is still rewritten as 270.
		if (rotation != page.getRotation()) {
			page.setRotation(rotation);
			// The page only repaints after a real change, and the document is flagged as modified.
			doc.setModified(true);
			frame.repaintPage(pageIndex);
		}
	}
}
