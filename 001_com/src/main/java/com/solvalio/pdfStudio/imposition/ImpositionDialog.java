package com.solvalio.pdfStudio.imposition;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the pages per sheet and the sheet size, imposes the viewer's document by them and,
 * when a name is given, saves them as an imposition profile.
 */
public class ImpositionDialog {
	// pages across and down for each choice of pages per sheet
	private static final int[][] GRIDS = { { 2, 1 }, { 2, 2 }, { 3, 2 }, { 4, 2 }, { 3, 3 }, { 4, 4 } };

	private final Window owner;
	private final NotesViewer viewer;
	private ImpositionProfile defaults = new ImpositionProfile((String) null, true);

	public ImpositionDialog(Window owner, NotesViewer viewer) {
		this.owner = owner;
		this.viewer = viewer;
	}

	/**
	 * The values the dialog starts with; null keeps the built-in ones.
	 */
	public void setDefaults(ImpositionProfile profile) {
		if (profile != null) {
			defaults = profile;
		}
	}

	/**
	 * @return the imposed document, or null if the dialog was cancelled or the imposition failed
	 */
	public PdfDocumentReader showDialog() {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();
		if (doc == null) {
			return null;
		}
		String[] labels = new String[GRIDS.length];
		int selected = 0;
		for (int i = 0; i < GRIDS.length; i++) {
			labels[i] = (GRIDS[i][0] * GRIDS[i][1]) + " (" + GRIDS[i][0] + " x " + GRIDS[i][1] + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (GRIDS[i][0] == defaults.getColumns() && GRIDS[i][1] == defaults.getRows()) {
				selected = i;
			}
		}
		JComboBox<String> gridBox = new JComboBox<String>(labels);
		gridBox.setSelectedIndex(selected);
		JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(defaults.getSheetWidth(), 72, 14400, 1));
		JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(defaults.getSheetHeight(), 72, 14400, 1));
		JTextField nameField = new JTextField(defaults.getName() == null ? "" : defaults.getName(), 16); //$NON-NLS-1$

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel(LabelBundle.lookup.getString("PagesPerSheet"))); //$NON-NLS-1$
		panel.add(gridBox);
		panel.add(new JLabel(LabelBundle.lookup.getString("Width") + " (pt)")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(widthSpinner);
		panel.add(new JLabel(LabelBundle.lookup.getString("Height") + " (pt)")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(heightSpinner);
		panel.add(new JLabel(Localizer.bundle.getString("Name"))); //$NON-NLS-1$
		panel.add(nameField);

		if (JOptionPane.showConfirmDialog(owner, panel, LabelBundle.lookup.getString("Imposition"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}

		String name = nameField.getText().trim();
		ImpositionProfile profile = new ImpositionProfile(name.length() > 0 ? name : null, true);
		int[] grid = GRIDS[gridBox.getSelectedIndex()];
		profile.setColumns(grid[0]);
		profile.setRows(grid[1]);
		profile.setSheetWidth(((Number) widthSpinner.getValue()).doubleValue());
		profile.setSheetHeight(((Number) heightSpinner.getValue()).doubleValue());

		// a named imposition is kept as a profile for the menu
		if (!ColorUtil.isBlank(profile.getName())) {
			try {
				ImpositionProfiles.save(profile);
			} catch (IOException e) {
				Logger.log(e);
			}
		}

		try {
			return profile.getImposer().impose(doc);
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(owner, LabelBundle.lookup.getString("Imposition"), e.getMessage(), e); //$NON-NLS-1$
			return null;
		}
	}
}
