/*
 * Builds the options panel of the batch OCR dialog: a language combo with a download button, a
 * secondary-language label beside a status label, and three checkboxes for discarding invisible
 * text, auto-deskewing and rotating pages. Every control is created on the first call to its
 * getter, and createOptionsPanel keeps the panel it built, so repeated calls return the same panel
 * and controls. The combo starts empty and the checkboxes start cleared; callers fill and read
 * them through the getters.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

public class OCRBatchPanel extends ExportDialog {

	private JPanel contentPanel3;
	private JComboBox languageCombo;
	private JButton downloadButton;
	private JLabel secondaryLabel;
	private JLabel statusLabel;
	private JCheckBox discardTextCheck;
	private JCheckBox deskewCheck;
	private JCheckBox rotateCheck;

	/**
	 * Hands the settings store and application settings from DocumentActions to the export dialog
	 * base.
	 */
	public OCRBatchPanel(DocumentActions da) {
		super(da.getSettingsStore(), da.getAppSettings());
	}
	

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("OCRBatch");
	}


	@Override
	protected JPanel createOptionsPanel() {
		if (contentPanel3 == null) {
			// With "hidemode 3" an invisible component takes no cell or space in the grid.
			contentPanel3 = new JPanel(new MigLayout("hidemode 3"));
			contentPanel3.add(new JLabel(Messages.bundle.getString("Language") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The trailing "!" fixes the combo's width at the theme-scaled value of 200 so long
			// language names cannot widen the panel.
			contentPanel3.add(getLanguageCombo(), "w " + ThemeSettings.scale(200) + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			// "hidemode 2" keeps the button in its cell at zero size and with zero gaps when
			// hidden, rather than dropping it from the grid.
			contentPanel3.add(getDownloadButton(), "hidemode 2, wrap"); //$NON-NLS-1$
			// The download button is hidden whenever the platform reports downloads as disabled.
			getDownloadButton().setVisible(!Platform.isDownloadDisabled());
			contentPanel3.add(getSecondaryLabel());
			contentPanel3.add(getStatusLabel(), "wrap");	 //$NON-NLS-1$
			// "skip 1" leaves the first column empty, so each checkbox lines up under the combo
			// and status label.
			contentPanel3.add(getDiscardTextCheck(), "skip 1, wrap"); //$NON-NLS-1$
			contentPanel3.add(getDeskewCheck(), "skip 1, wrap"); //$NON-NLS-1$
			contentPanel3.add(getRotateCheck(), "skip 1, wrap"); //$NON-NLS-1$
		}
		return contentPanel3;
	}


	public JComboBox getLanguageCombo() {
		if (languageCombo == null) {
			languageCombo = new JComboBox();
		}
		return languageCombo;
	}


	public JButton getDownloadButton() {
		if (downloadButton == null) {
			downloadButton = new JButton(LabelBundle.lookup.getString("Download")); //$NON-NLS-1$
			downloadButton.setToolTipText(LabelBundle.lookup.getString("SelectAddlLangToDownload"));
		}
		return downloadButton;
	}


	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
		}
		return statusLabel;
	}


	public JLabel getSecondaryLabel() {
		if (secondaryLabel == null) {
			secondaryLabel = new JLabel(LabelBundle.lookup.getString("SecondaryLanguage") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return secondaryLabel;
	}


	public JCheckBox getDiscardTextCheck() {
		if (discardTextCheck == null) {
			discardTextCheck = new JCheckBox(LabelBundle.lookup.getString("DiscardInvisibleText"));
		}
		return discardTextCheck;
	}


	public JCheckBox getDeskewCheck() {
		if (deskewCheck == null) {
			deskewCheck = new JCheckBox(LabelBundle.lookup.getString("AutoDeskew"));
		}
		return deskewCheck;
	}


	public JCheckBox getRotateCheck() {
		if (rotateCheck == null) {
			rotateCheck = new JCheckBox(Messages.bundle.getString("RotatePage")); //$NON-NLS-1$
		}
		return rotateCheck;
	}

}
