/*
 * Builds a modal dialog of scan options whose controls are created lazily by public getters, each
 * returning the same instance on every call. The constructor lays the controls out through
 * createContentPane and then makes OK the default button. The dialog itself fills no combo, sets
 * no label text and attaches no listener, so callers reach the controls only through the getters.
 * The start-page field, its two labels and the options button start hidden, and the OCR controls
 * sit in their own titled panel.
 */
package com.solvalio.pdfStudio.scan;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The options of a scan, asked after the images are scanned: where the pages go, their size, how
 * their images are stored and whether they are recognised, with what was scanned.
 */
public class ScanOptionsDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private JComboBox<String> locationCombo;
	private JLabel startPageLabel;
	private JSpinner startPageField;
	private JLabel pageCountLabel;
	private JButton multiDocButton;
	private JComboBox<String> pageSizeCombo;
	private JComboBox<String> compressionCombo;
	private JSpinner qualityField;
	private JCheckBox optionCheckBox;
	private JLabel colorsLabel;
	private JLabel sizeLabel;
	private JPanel ocrPanel;
	private JCheckBox ocrCheckBox;
	private JComboBox<Object> ocrLanguageCombo;
	private JButton downloadLanguageButton;
	private JButton okButton;
	private JButton cancelButton;
	private MultiDocPanel multiDocPanel;

	public ScanOptionsDialog(Window owner) {
		super(owner);
		setModal(true);
		setTitle(LabelBundle.lookup.getString("Scan")); //$NON-NLS-1$
		// The content pane is built first, so getOkButton below returns the button already placed
		// in the button bar; the lazy getter would hand out that same instance in either order.
		setContentPane(createContentPane());
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel createContentPane() {
		// hidemode 3 makes hidden components take no room, so the four hidden location controls
		// leave no gap until shown; the column spec right-aligns the labels in the first column
		// and lets the second grow.
		JPanel panel = new JPanel(new MigLayout("ins 10, hidemode 3", "[right][grow]")); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(getColorsLabel(), "span, wrap"); //$NON-NLS-1$
		panel.add(getSizeLabel(), "span, wrap 10"); //$NON-NLS-1$

		panel.add(new JLabel(LabelBundle.lookup.getString("Location") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		// split 5 puts the combo and the next four components in one cell of the second column, so
		// showing the start-page controls widens this row instead of adding one.
		panel.add(getLocationCombo(), "split 5"); //$NON-NLS-1$
		panel.add(getStartPageLabel());
		panel.add(getStartPageField());
		panel.add(getPageCountLabel());
		panel.add(getMultiDocButton(), "wrap"); //$NON-NLS-1$

		panel.add(new JLabel(LabelBundle.lookup.getString("PageSize") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(getPageSizeCombo(), "wrap"); //$NON-NLS-1$

		panel.add(new JLabel(LabelBundle.lookup.getString("Compression") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		// split 3 keeps the compression combo, the quality label and its spinner on one row.
		panel.add(getCompressionCombo(), "split 3"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Quality") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(getQualityField(), "wrap"); //$NON-NLS-1$

		// skip 1 leaves the label column empty so the check box lines up under the combos.
		panel.add(getOptionCheckBox(), "skip 1, wrap"); //$NON-NLS-1$
		panel.add(getOcrPanel(), "span, growx, wrap"); //$NON-NLS-1$

		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		panel.add(buttonBar, "span, growx"); //$NON-NLS-1$
		return panel;
	}

	public JComboBox<String> getLocationCombo() {
		if (locationCombo == null) {
			locationCombo = new JComboBox<String>();
		}
		return locationCombo;
	}

	public JLabel getStartPageLabel() {
		if (startPageLabel == null) {
			startPageLabel = new JLabel();
			startPageLabel.setVisible(false);
		}
		return startPageLabel;
	}

	/**
	 * The 1-based page the scanned pages are interleaved after first.
	 */
	public JSpinner getStartPageField() {
		if (startPageField == null) {
			// Starts at 1 with minimum 1, so the spinner never offers page 0 or a negative page.
			startPageField = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			startPageField.setVisible(false);
		}
		return startPageField;
	}

	public JLabel getPageCountLabel() {
		if (pageCountLabel == null) {
			pageCountLabel = new JLabel();
			pageCountLabel.setVisible(false);
		}
		return pageCountLabel;
	}

	public JButton getMultiDocButton() {
		if (multiDocButton == null) {
			multiDocButton = new JButton(LabelBundle.lookup.getString("Options") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			multiDocButton.setVisible(false);
		}
		return multiDocButton;
	}

	public JComboBox<String> getPageSizeCombo() {
		if (pageSizeCombo == null) {
			pageSizeCombo = new JComboBox<String>();
		}
		return pageSizeCombo;
	}

	public JComboBox<String> getCompressionCombo() {
		if (compressionCombo == null) {
			compressionCombo = new JComboBox<String>();
		}
		return compressionCombo;
	}

	/**
	 * The JPEG quality in percent.
	 */
	public JSpinner getQualityField() {
		if (qualityField == null) {
			// Defaults to 80 in steps of 5, within 0 to 100.
			qualityField = new JSpinner(new SpinnerNumberModel(80, 0, 100, 5));
		}
		return qualityField;
	}

	public JCheckBox getOptionCheckBox() {
		if (optionCheckBox == null) {
			optionCheckBox = new JCheckBox(LabelBundle.lookup.getString("Options")); //$NON-NLS-1$
		}
		return optionCheckBox;
	}

	public JLabel getColorsLabel() {
		if (colorsLabel == null) {
			colorsLabel = new JLabel();
		}
		return colorsLabel;
	}

	public JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel();
		}
		return sizeLabel;
	}

	public JPanel getOcrPanel() {
		if (ocrPanel == null) {
			// Built once, on first call, and pulls in the OCR check box, language combo and
			// download button through their getters, so those getters return the very controls
			// shown here.
			ocrPanel = new JPanel(new MigLayout("ins 5, fillx")); //$NON-NLS-1$
			ocrPanel.setBorder(BorderFactory.createTitledBorder("OCR")); //$NON-NLS-1$
			ocrPanel.add(getOcrCheckBox(), "wrap"); //$NON-NLS-1$
			ocrPanel.add(new JLabel(LabelBundle.lookup.getString("Language") + ":"), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ocrPanel.add(getOcrLanguageCombo(), "growx"); //$NON-NLS-1$
			ocrPanel.add(getDownloadLanguageButton());
		}
		return ocrPanel;
	}

	public JCheckBox getOcrCheckBox() {
		if (ocrCheckBox == null) {
			ocrCheckBox = new JCheckBox("OCR"); //$NON-NLS-1$
		}
		return ocrCheckBox;
	}

	public JComboBox<Object> getOcrLanguageCombo() {
		if (ocrLanguageCombo == null) {
			ocrLanguageCombo = new JComboBox<Object>();
		}
		return ocrLanguageCombo;
	}

	public JButton getDownloadLanguageButton() {
		if (downloadLanguageButton == null) {
			downloadLanguageButton = new JButton(LabelBundle.lookup.getString("DownloadOCRLanguages")); //$NON-NLS-1$
		}
		return downloadLanguageButton;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * The choices for "Multiple Documents", shown in a dialog of their own.
	 */
	public MultiDocPanel getMultiDocPanel() {
		if (multiDocPanel == null) {
			// Created once with this dialog as owner, so the panel, and what was chosen in it,
			// lives as long as the dialog.
			multiDocPanel = new MultiDocPanel(this);
		}
		return multiDocPanel;
	}
}
