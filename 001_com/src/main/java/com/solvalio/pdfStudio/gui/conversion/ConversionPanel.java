/*
 * Builds the Conversion page in the constructor and adds it to the dialog's pages panel as a card.
 * The two settings methods then move values between the controls and the settings. loadSettings
 * picks one of the three Excel layout radios from the stored mode and fills the three
 * missing-character spinners, and saveSettings writes them back. saveSettings does nothing until
 * the base class's loaded flag is set.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The Conversion page of the editor's preferences: how a PDF is laid out on Excel sheets, and how
 * many missing characters a fallback font fills when Word, Excel and PowerPoint files are
 * converted. Its controls are the page's card in the dialog.
 */
public class ConversionPanel extends PreferencesPanelBase {

	/**
	 * Two columns, the second one growing; the inset is 10 at the top and the default on the other
	 * sides.
	 */
	private final JPanel page = new JPanel(new MigLayout("fillx, ins 10 n n n", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
	private final JRadioButton multiSheetButton = new JRadioButton(LabelBundle.lookup.getString("MultiSheetExcel")); //$NON-NLS-1$
	private final JRadioButton pageSingleSheetButton = new JRadioButton(LabelBundle.lookup.getString("PageSingleSheetExcel")); //$NON-NLS-1$
	private final JRadioButton singleSheetButton = new JRadioButton(LabelBundle.lookup.getString("SingleSheetExcel")); //$NON-NLS-1$
	/**
	 * Int arguments make Integer models from 0 to 100000, which is why saveSettings can cast
	 * getValue to Integer.
	 */
	private final JSpinner wordMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
	private final JSpinner excelMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
	private final JSpinner powerPointMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));

	public ConversionPanel(PreferencesDialog2 dialog, ViewerController controller) {
		super(dialog, controller);

		JPanel pdfToExcel = new JPanel(new MigLayout("ins 5")); //$NON-NLS-1$
		pdfToExcel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("PDFToExcel"))); //$NON-NLS-1$
		pdfToExcel.add(multiSheetButton, "wrap"); //$NON-NLS-1$
		pdfToExcel.add(pageSingleSheetButton, "wrap"); //$NON-NLS-1$
		pdfToExcel.add(singleSheetButton, "wrap"); //$NON-NLS-1$
		// The group keeps one layout selected at a time; no radio is selected until loadSettings
		// runs.
		ButtonGroup group = new ButtonGroup();
		group.add(multiSheetButton);
		group.add(pageSingleSheetButton);
		group.add(singleSheetButton);
		page.add(pdfToExcel, "span, growx, wrap"); //$NON-NLS-1$

		JPanel missingChars = new JPanel(new MigLayout("ins 5", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$
		missingChars.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("MaxMissingChars"))); //$NON-NLS-1$
		missingChars.add(new JLabel("Word")); //$NON-NLS-1$
		missingChars.add(wordMissingCharsSpinner, "wrap"); //$NON-NLS-1$
		missingChars.add(new JLabel("Excel")); //$NON-NLS-1$
		missingChars.add(excelMissingCharsSpinner, "wrap"); //$NON-NLS-1$
		missingChars.add(new JLabel("PowerPoint")); //$NON-NLS-1$
		missingChars.add(powerPointMissingCharsSpinner, "wrap"); //$NON-NLS-1$
		page.add(missingChars, "span, growx, wrap"); //$NON-NLS-1$

		// The card is keyed by the localized Conversion string.
		dialog.getPagesPanel().add(LabelBundle.PropertyStrings.getString("Conversion"), page); //$NON-NLS-1$
	}

	@Override
	public void loadSettings() {
		String mode = getSettings().getWordConvertMode();
		// Calling equals on the constant means a null mode gives false rather than an exception.
		// Any mode other than the two single-sheet keys, null included, selects the multi-sheet
		// radio.
		if (AppPreferences.singleSheetKey.equals(mode)) {
			singleSheetButton.setSelected(true);
		} else if (AppPreferences.pageSingleSheetKey.equals(mode)) {
			pageSingleSheetButton.setSelected(true);
		} else {
			multiSheetButton.setSelected(true);
		}
		wordMissingCharsSpinner.setValue(getSettings().getMaxMissingCharsWord());
		excelMissingCharsSpinner.setValue(getSettings().getMaxMissingCharsExcel());
		powerPointMissingCharsSpinner.setValue(getSettings().getMaxMissingCharsPowerPoint());
	}

	@Override
	public void saveSettings() {
		// Controls never filled from the settings must not overwrite them.
		if (!loaded) {
			return;
		}
		// The multi-sheet key is the fallback, written whenever neither single-sheet radio is
		// selected.
		if (singleSheetButton.isSelected()) {
			getSettings().setWordConvertMode(AppPreferences.singleSheetKey);
		} else if (pageSingleSheetButton.isSelected()) {
			getSettings().setWordConvertMode(AppPreferences.pageSingleSheetKey);
		} else {
			getSettings().setWordConvertMode(AppPreferences.multiSheetKey);
		}
		// The values go back as the Integers that the spinner models hold.
		getSettings().setMaxMissingCharsWord((Integer) wordMissingCharsSpinner.getValue());
		getSettings().setMaxMissingCharsExcel((Integer) excelMissingCharsSpinner.getValue());
		getSettings().setMaxMissingCharsPowerPoint((Integer) powerPointMissingCharsSpinner.getValue());
	}
}
