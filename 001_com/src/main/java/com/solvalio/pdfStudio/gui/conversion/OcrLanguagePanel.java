/*
 * Builds the OCR settings page from two bordered boxes. The recognition-languages box has a
 * default language combo, a secondary-language check box with help and its own combo, and a
 * download button. The download button is added only when OCR is not bundled. The image-processing
 * box has a DPI combo, a help icon and a hidden warning label. Each component is created once by
 * its getter, combos start empty, and callers fill them and attach listeners.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.WarningIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class OcrLanguagePanel extends JPanel {

	private JPanel languagePanel = null;
	private JComboBox defaultLanguageCombo = null;
	private JButton downloadButton = null;
	private JPanel imagePanel = null;
	private JComboBox dpiCombo = null;
	private JLabel progressLabel = null;
	private JCheckBox secondaryCheckBox = null;
	private JComboBox secondaryLanguageCombo = null;
	private PopupLabel secondaryHelpText = null;

	public OcrLanguagePanel() {
		// "hidemode 2" gives hidden children zero size while keeping their gaps.
		setLayout(new MigLayout("fillx, ins 10 n n n, hidemode 2")); //$NON-NLS-1$

		add(getLanguagePanel(), "growx, wrap"); //$NON-NLS-1$
		add(getImagePanel(), "growx"); //$NON-NLS-1$
	}

	private JPanel getLanguagePanel() {
		if (languagePanel == null) {
			languagePanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			languagePanel.putClientProperty("Keywords", LabelBundle.lookup.getString("RecognitionLanguagesPanelKeywords")); //$NON-NLS-1$
			languagePanel
					.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("RecognitionLanguages")));
			languagePanel.add(new JLabel(LabelBundle.lookup.getString("DefaultLanguage") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// "w 250!" fixes the combo at a theme-scaled 250 px width, since "!" sets the minimum,
			// preferred and maximum widths alike. The secondary combo uses the same width so both
			// right-align in one column.
			languagePanel.add(getDefaultLanguageCombo(), "w " + ThemeSettings.scale(250) + "!, alignx right, wrap"); //$NON-NLS-2$

			// "split 2" puts the check box and its help icon together in the first cell, leaving
			// the second cell for the secondary combo.
			languagePanel.add(getSecondaryCheckBox(), "split 2"); //$NON-NLS-1$
			languagePanel.add(getSecondaryHelpText());
			languagePanel.add(getSecondaryLanguageCombo(), "w " + ThemeSettings.scale(250) + "!, alignx right, wrap"); //$NON-NLS-2$

			// When OCR is bundled the button is never added, though getDownloadButton still builds
			// it if called.
			if (!Platform.isOcrBundled()) {
				languagePanel.add(getDownloadButton(), "span, alignx right"); //$NON-NLS-1$
			}
		}
		return languagePanel;
	}

	public JComboBox getDefaultLanguageCombo() {
		if (defaultLanguageCombo == null) {
			defaultLanguageCombo = new JComboBox();
		}
		return defaultLanguageCombo;
	}

	public JButton getDownloadButton() {
		if (downloadButton == null) {
			downloadButton = new JButton(LabelBundle.lookup.getString("Download")); //$NON-NLS-1$
			downloadButton.setToolTipText(LabelBundle.lookup.getString("SelectAddlLangToDownload")); //$NON-NLS-1$
		}
		return downloadButton;
	}

	private JPanel getImagePanel() {
		if (imagePanel == null) {
			imagePanel = new JPanel(new MigLayout());
			imagePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ImageProcessing"))); //$NON-NLS-1$
			// "split 2" keeps the DPI caption and the DPI combo in one cell.
			imagePanel.add(new JLabel(Messages.getString("DPIresolution") + ":"), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
			imagePanel.add(getDpiCombo());
			imagePanel.add(new PopupLabel(LabelBundle.lookup.getString("OCRResolution"))); //$NON-NLS-1$
			imagePanel.add(getProgressLabel(), "wrap"); //$NON-NLS-1$
		}
		return imagePanel;
	}

	public JComboBox getDpiCombo() {
		if (dpiCombo == null) {
			dpiCombo = new JComboBox();
		}
		return dpiCombo;
	}

	public JLabel getProgressLabel() {
		if (progressLabel == null) {
			// The label starts hidden. The image panel's MigLayout uses the default hide mode, so
			// the label still reserves its space and showing it does not shift the row.
			progressLabel = new JLabel(new WarningIcon(CursorIcons.scaleByDpi(16)));
			progressLabel.setVisible(false);
		}
		return progressLabel;
	}

	public JCheckBox getSecondaryCheckBox() {
		if (secondaryCheckBox == null) {
			secondaryCheckBox = new JCheckBox(LabelBundle.lookup.getString("EnableSecondaryLanguage"));
		}
		return secondaryCheckBox;
	}

	public PopupLabel getSecondaryHelpText() {
		if (secondaryHelpText == null) {
			secondaryHelpText = new PopupLabel(LabelBundle.lookup.getString("OCRSecondLanguageHelp")); //$NON-NLS-1$
		}
		return secondaryHelpText;
	}

	public JComboBox getSecondaryLanguageCombo() {
		if (secondaryLanguageCombo == null) {
			secondaryLanguageCombo = new JComboBox();
		}
		return secondaryLanguageCombo;
	}

}
