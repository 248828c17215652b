/*
 * Binds the conversion controls of the window's shared ConversionOptionsPanel to AppSettings:
 * loadSettings fills the combo models, registers this object as action and item listener, copies
 * stored values into the controls and then runs the section updaters so enabled and visible states
 * match, while saveSettings reads every control back. The Word, Excel and Ppt control groups each
 * have an embed/no-embed radio pair, a fallback-policy combo built from the same three labels, a
 * fallback font path with a browse button and a max-missing-characters spinner. The engine radio
 * pair switches between showing those three groups and showing the PDF-to-Excel panel.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.jpeg.ImageUtil;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;

public class ExcelExportOptionsPanel extends PreferencesPanelBase implements ActionListener, ItemListener {
	/**
	 * Taken from the owning window in the constructor; every method here reads or changes these
	 * controls, so it must be set before loadSettings runs.
	 */
	private ConversionOptionsPanel controls = null;
	/**
	 * The same three labels fill all three fallback combos, and both load and save map between
	 * policy and combo entry by comparing with these strings, so the mapping stays consistent in
	 * both directions.
	 */
	private static final String throwErrorLabel = LabelBundle.PropertyStrings.getString("ThrowError"); //$NON-NLS-1$
	private static final String usePdfStudioFallbackLabel = LabelBundle.PropertyStrings.getString("UsePDFStudioFallbackFont"); //$NON-NLS-1$
	private static final String useSelectedFallbackLabel = LabelBundle.PropertyStrings.getString("UseSelectedFallbackFont"); //$NON-NLS-1$

	public ExcelExportOptionsPanel(PreferencesDialog2 owner, ViewerController controller) {
		super(owner, controller);
		// The owner is cast to StudioWindow, so this panel needs that window type as owner; any
		// other owner throws ClassCastException here.
		controls = (ConversionOptionsPanel) ((StudioWindow) owner).getConversionOptionsPanel();
	}

	/**
	 * Shows the option panels that apply to the selected conversion engine
	 */
	private void updateFontModeVisibility() {
		// Old engine selected shows the Word, Excel and Ppt panels and hides the PDF-to-Excel
		// panel; new engine selected does the reverse.
		boolean bUsedifferent = controls.getOldEngineButton().isSelected();
		controls.getWordPanel().setVisible(bUsedifferent);
		controls.getExcelPanel().setVisible(bUsedifferent);
		controls.getPowerPointPanel().setVisible(bUsedifferent);
		controls.getPdfToExcelPanel().setVisible(!bUsedifferent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches by event source: the radio pairs refresh their whole section, the policy
		// combos only the fallback rows, and the browse buttons open a .ttf file chooser seeded
		// with the current path.
		if ((e.getSource() == controls.getWordEmbedFontsButton()) || (e.getSource() == controls.getWordNoEmbedFontsButton())) {
			updateFirstSectionState();
		} else if (e.getSource() == controls.getWordEmbedFailCombo()) {
			updateFirstSectionFallback();
		} else if (e.getSource() == controls.getWordBrowseButton()) {
			String s = FileDialogUtils.chooseFile(controls, controls.getWordFallbackFontField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			// Null means the chooser returned no file, so the field keeps its previous text.
			if (s != null) {
				controls.getWordFallbackFontField().setText(s);
			}
		} else if ((e.getSource() == controls.getExcelEmbedFontsButton()) || (e.getSource() == controls.getExcelNoEmbedFontsButton())) {
			updateSecondSectionState();
		} else if (e.getSource() == controls.getExcelEmbedFailCombo()) {
			updateSecondSectionFallback();
		} else if (e.getSource() == controls.getExcelBrowseButton()) {
			String s = FileDialogUtils.chooseFile(controls, controls.getExcelFallbackFontField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			if (s != null) {
				controls.getExcelFallbackFontField().setText(s);
			}
		} else if ((e.getSource() == controls.getPptEmbedFontsButton()) || (e.getSource() == controls.getPptNoEmbedFontsButton())) {
			updateThirdSectionState();
		} else if (e.getSource() == controls.getPptFallbackFontCombo()) {
			updateThirdSectionFallback();
		} else if (e.getSource() == controls.getPptBrowseButton()) {
			String s = FileDialogUtils.chooseFile(controls, controls.getPptFallbackFontField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			if (s != null) {
				controls.getPptFallbackFontField().setText(s);
			}
		}
	}

	@Override
	public void loadSettings() {
		// Labels are looked up with each Paging value's toString as key and stored in the same
		// order as values(), so the value list and label list given to the renderer line up.
		String vPagingLabels[] = new String[ExcelConvertOptions.Paging.values().length];

		for (int i = 0; i < vPagingLabels.length; i++) {
			vPagingLabels[i] = Localizer.AnnotationStrings.getString(ExcelConvertOptions.Paging.values()[i].toString());
		}
		// The combo holds the Paging values themselves, which is why saveSettings can cast the
		// selection straight back to Paging.
		controls.getExcelPagingCombo().setModel(new DefaultComboBoxModel<ExcelConvertOptions.Paging>(ExcelConvertOptions.Paging.values()));
		controls.getExcelPagingCombo().setRenderer(new ListLabelRenderer(Arrays.asList(ExcelConvertOptions.Paging.values()),
				Arrays.asList(vPagingLabels)));

		// Item listeners rather than action listeners, so a programmatic setSelected on these
		// buttons that changes their state also reaches itemStateChanged.
		controls.getNewEngineButton().addItemListener(this);
		controls.getOldEngineButton().addItemListener(this);
		
		
		// Models are filled before stored values are selected below, because a stored policy can
		// only be selected once its label is in the model.
		controls.getWordEmbedFailCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getExcelEmbedFailCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getPptFallbackFontCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getWordDpiCombo().setModel(new DefaultComboBoxModel<String>(ImageUtil.qualityOptions));
		
		controls.getWordEmbedFontsButton().addActionListener(this);
		controls.getWordNoEmbedFontsButton().addActionListener(this);
		controls.getWordEmbedFailCombo().addActionListener(this);
		controls.getWordBrowseButton().addActionListener(this);

		controls.getExcelEmbedFontsButton().addActionListener(this);
		controls.getExcelNoEmbedFontsButton().addActionListener(this);
		controls.getExcelEmbedFailCombo().addActionListener(this);
		controls.getExcelBrowseButton().addActionListener(this);

		controls.getPptEmbedFontsButton().addActionListener(this);
		controls.getPptNoEmbedFontsButton().addActionListener(this);
		controls.getPptFallbackFontCombo().addActionListener(this);
		controls.getPptBrowseButton().addActionListener(this);
		
		// Shows the custom DPI panel only while the other label is selected, and revalidates so
		// the Word panel's layout follows the visibility change.
		controls.getWordDpiCombo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (ActionEvent e) {
				controls.getDpiPreviewPanel().setVisible (controls.getWordDpiCombo().getSelectedItem().equals(ImageUtil.otherLabel));
				controls.getWordPanel().revalidate();
			}
		});

		// There is no default branch, so a policy outside these three leaves the combo on its
		// model's first entry, the throw-error label.
		switch (getSettings().getFallbackFontPolicy()) {
		case THROW_ERROR:
			controls.getWordEmbedFailCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getWordEmbedFailCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getWordEmbedFailCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getWordFallbackFontField().setText(getSettings().getFallbackFontPath());

		if (getSettings().isEmbedFonts()) {
			controls.getWordEmbedFontsButton().setSelected(true);
		} else {
			controls.getWordNoEmbedFontsButton().setSelected(true);
		}
		// setSelected on a radio button fires no ActionEvent, so the section's enabled and visible
		// state is refreshed here by hand after both the combo and the radio pair are set.
		updateFirstSectionState();

		controls.getWordHeadingsBookmarksCheckBox().setSelected(getSettings().isBookmarkHeadings());
		
		// A DPI of 0 selects the default option. A nonzero DPI whose text is not a preset
		// shows as the custom option, with its text in the custom field. Any other value selects
		// the matching preset text.
		if ((getSettings().getFontRetryCount() != 0) && !ImageUtil.qualityOptions.contains(ColorUtil.asString (getSettings().getFontRetryCount ()))) {
			controls.getWordDpiCombo().setSelectedItem(ImageUtil.otherLabel);
			controls.getDpiPreviewPanel().setValue(getSettings().getFontRetryCount());
		} else {
			controls.getWordDpiCombo().setSelectedItem(getSettings().getFontRetryCount() == 0 ? ImageUtil.noChangeLabel : ColorUtil.asString (Integer.valueOf(getSettings().getFontRetryCount())));
		}
		// Spinners are set whether or not their rows are visible, so hidden values still come back
		// unchanged through saveSettings.
		controls.getWordMaxMissingCharsSpinner().setValue(getSettings().getMaxMissingCharsWord());
		controls.getExcelMaxMissingCharsSpinner().setValue(getSettings().getMaxMissingCharsExcel());
		controls.getPptMaxMissingCharsSpinner().setValue(getSettings().getMaxMissingCharsPowerPoint());
		
		controls.getExcelBookmarkPerSheetCheckBox().setSelected(getSettings().isExcelPaging());
		controls.getExcelPagingCombo().setSelectedItem(getSettings().getExcelPagingMode());
		controls.getExcelMaxPgCountSpinner().setValue(getSettings().getExcelMaxPages());

		switch (getSettings().getFallbackPolicyExcel()) {
		case THROW_ERROR:
			controls.getExcelEmbedFailCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getExcelEmbedFailCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getExcelEmbedFailCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getExcelFallbackFontField().setText(getSettings().getFallbackPathExcel());

		if (getSettings().isEmbedFontsExcel()) {
			controls.getExcelEmbedFontsButton().setSelected(true);
		} else {
			controls.getExcelNoEmbedFontsButton().setSelected(true);
		}
		updateSecondSectionState();

		switch (getSettings().getFallbackPolicyPowerPoint()) {
		case THROW_ERROR:
			controls.getPptFallbackFontCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getPptFallbackFontCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getPptFallbackFontCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getPptFallbackFontField().setText(getSettings().getFallbackPathPowerPoint());

		if (getSettings().isEmbedFontsPowerPoint()) {
			controls.getPptEmbedFontsButton().setSelected(true);
		} else {
			controls.getPptNoEmbedFontsButton().setSelected(true);
		}
		updateThirdSectionState();

		// Starts from the old-engine button and switches to the new-engine button for any
		// PdfLibrary other than the one saveSettings writes for the old engine.
		JRadioButton button = controls.getOldEngineButton();
		if (getSettings().getPdfLibrary() != AppPreferences.PdfLibrary.SOLVALIO) {
			button = controls.getNewEngineButton();
		}
		button.setSelected(true);
		// Called directly because if the button was already selected, setSelected changes nothing
		// and no ItemEvent reaches itemStateChanged.
		updateFontModeVisibility();
		
		controls.getNonTableContentCheckBox().setSelected(getSettings().getNonTableContent());
		
		// The two recognised mode strings select their sheet buttons; any other stored value
		// selects the multi-sheet button.
		if (ColorUtil.isEqual("SingleSheet", getSettings().getWordConvertMode())) { //$NON-NLS-1$
			controls.getSingleSheetExcelButton().setSelected(true);
		} else if (ColorUtil.isEqual("PageSingleSheet", getSettings().getWordConvertMode())) { //$NON-NLS-1$
			controls.getPageSingleSheetExcelButton().setSelected(true);
		} else {
			controls.getMultiSheetExcelButton().setSelected(true);
		}
	}

	@Override
	public void saveSettings() {
		// Writes nothing unless the inherited loaded flag is set, so controls that were never
		// filled by loadSettings cannot overwrite stored values.
		if (!loaded) {
			return;
		}
		getSettings().setMaxMissingCharsWord(ColorUtil.toInt(controls.getWordMaxMissingCharsSpinner().getValue()));
		getSettings().setEmbedFonts(controls.getWordEmbedFontsButton().isSelected());

		// Mirrors the switch in loadSettings; a selection matching neither fallback label,
		// including null, saves THROW_ERROR.
		if (usePdfStudioFallbackLabel.equals(controls.getWordEmbedFailCombo().getSelectedItem())) {
			getSettings().setFallbackFontPolicy(AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getWordEmbedFailCombo().getSelectedItem())) {
			getSettings().setFallbackFontPolicy(AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setFallbackFontPolicy(AppPreferences.FallbackFontPolicy.THROW_ERROR);
		}
		// The path is saved even while its field is hidden, so switching the policy away and back
		// keeps the chosen font.
		getSettings().setFallbackFontPath(controls.getWordFallbackFontField().getText());

		getSettings().setBookmarkHeadings(controls.getWordHeadingsBookmarksCheckBox().isSelected());
		String textColor = controls.getWordDpiCombo().getSelectedItem().toString();
		// The no-change label stores 0, the other label stores the custom panel's number, and any
		// other entry is parsed as an integer, so a preset whose text is "150" would store 150.
		getSettings().setFontRetryCount((textColor == ImageUtil.noChangeLabel) ? 0 : Integer.valueOf (textColor == ImageUtil.otherLabel ? String.valueOf(controls.getDpiPreviewPanel().getValue()) : textColor).intValue());

		getSettings().setExcelPaging(controls.getExcelBookmarkPerSheetCheckBox().isSelected());
		// The cast holds because loadSettings filled this combo's model with Paging values only.
		getSettings().setExcelPagingMode((ExcelConvertOptions.Paging) controls.getExcelPagingCombo().getSelectedItem());
		getSettings().setExcelMaxPages(ColorUtil.toInt(controls.getExcelMaxPgCountSpinner().getValue()));
		getSettings().setMaxMissingCharsExcel(ColorUtil.toInt(controls.getExcelMaxMissingCharsSpinner().getValue()));

		getSettings().setEmbedFontsExcel(controls.getExcelEmbedFontsButton().isSelected());
		if (usePdfStudioFallbackLabel.equals(controls.getExcelEmbedFailCombo().getSelectedItem())) {
			getSettings().setFallbackPolicyExcel(AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getExcelEmbedFailCombo().getSelectedItem())) {
			getSettings().setFallbackPolicyExcel(AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setFallbackPolicyExcel(AppPreferences.FallbackFontPolicy.THROW_ERROR);
		}
		getSettings().setFallbackPathExcel(controls.getExcelFallbackFontField().getText());

		getSettings().setMaxMissingCharsPowerPoint(ColorUtil.toInt(controls.getPptMaxMissingCharsSpinner().getValue()));
		getSettings().setEmbedFontsPowerPoint(controls.getPptEmbedFontsButton().isSelected());
		if (usePdfStudioFallbackLabel.equals(controls.getPptFallbackFontCombo().getSelectedItem())) {
			getSettings().setFallbackPolicyPowerPoint(AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getPptFallbackFontCombo().getSelectedItem())) {
			getSettings().setFallbackPolicyPowerPoint(AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setFallbackPolicyPowerPoint(AppPreferences.FallbackFontPolicy.THROW_ERROR);
		}
		getSettings().setFallbackPathPowerPoint(controls.getPptFallbackFontField().getText());
		// Inverse of the button choice in loadSettings: the old-engine button maps to one
		// PdfLibrary constant, the new-engine button to the other.
		getSettings().setPdfLibrary(controls.getOldEngineButton().isSelected() ? AppPreferences.PdfLibrary.SOLVALIO : AppPreferences.PdfLibrary.APRYSE);
		getSettings().setNonTableContent(controls.getNonTableContentCheckBox().isSelected());
		// Writes the same three mode strings that loadSettings checks for, so the selected sheet
		// button survives a save and reload.
		if (controls.getSingleSheetExcelButton().isSelected()) {
			getSettings().setWordConvertMode("SingleSheet"); //$NON-NLS-1$
		} else if (controls.getPageSingleSheetExcelButton().isSelected()) {
			getSettings().setWordConvertMode("PageSingleSheet"); //$NON-NLS-1$
		} else {
			getSettings().setWordConvertMode("MultiSheet"); //$NON-NLS-1$
		}
	}

	private void updateFirstSectionFallback() {
		// The path field, its label and the browse button are shown only with embedding on and the
		// user-specified policy selected; for example, embedding off hides them even when that
		// policy is still chosen.
		boolean badv = controls.getWordEmbedFontsButton().isSelected() && (useSelectedFallbackLabel.equals(controls.getWordEmbedFailCombo().getSelectedItem()));
		controls.getWordFallbackFontField().setEnabled(badv);
		controls.getWordFallbackFontLabel().setEnabled(badv);
		controls.getWordBrowseButton().setEnabled(badv);
		controls.getWordFallbackFontField().setVisible(badv);
		controls.getWordFallbackFontLabel().setVisible(badv);
		controls.getWordBrowseButton().setVisible(badv);

		// The max-missing row also shows for the built-in fallback policy, and this second test
		// ignores the embed button, so with embedding off and that policy chosen the row is
		// visible while its spinner stays disabled.
		badv = badv || usePdfStudioFallbackLabel.equals(controls.getWordEmbedFailCombo().getSelectedItem());
		controls.getWordMaxMissingCharsLabel().setVisible(badv);
		controls.getWordMaxMissingCharsSpinner().setVisible(badv);
		controls.getWordMaxMissingCharsHelp().setVisible(badv);
	}

	/**
	 * Enables the policy combo and spinner only when embedding is on, then recomputes the fallback
	 * rows last so their visibility reflects the new embed state.
	 */
	private void updateFirstSectionState() {
		boolean badv = controls.getWordEmbedFontsButton().isSelected();
		controls.getWordEmbedFailLabel().setEnabled(badv);
		controls.getWordEmbedFailCombo().setEnabled(badv);
		controls.getWordMaxMissingCharsSpinner().setEnabled(badv);
		updateFirstSectionFallback();
	}

	/**
	 * Same rules as updateFirstSectionFallback, applied to the Excel controls.
	 */
	private void updateSecondSectionFallback() {
		boolean badv = controls.getExcelEmbedFontsButton().isSelected() && (useSelectedFallbackLabel.equals(controls.getExcelEmbedFailCombo().getSelectedItem()));
		controls.getExcelFallbackFontField().setEnabled(badv);
		controls.getExcelFallbackFontLabel().setEnabled(badv);
		controls.getExcelBrowseButton().setEnabled(badv);
		controls.getExcelFallbackFontField().setVisible(badv);
		controls.getExcelFallbackFontLabel().setVisible(badv);
		controls.getExcelBrowseButton().setVisible(badv);

		badv = badv || usePdfStudioFallbackLabel.equals(controls.getExcelEmbedFailCombo().getSelectedItem());
		controls.getExcelMaxMissingCharsLabel().setVisible(badv);
		controls.getExcelMaxMissingCharsSpinner().setVisible(badv);
		controls.getExcelMaxMissingCharsHelp().setVisible(badv);
	}

	/**
	 * Same as updateFirstSectionState for the Excel controls.
	 */
	private void updateSecondSectionState() {
		boolean badv = controls.getExcelEmbedFontsButton().isSelected();
		controls.getExcelEmbedFailLabel().setEnabled(badv);
		controls.getExcelEmbedFailCombo().setEnabled(badv);
		controls.getExcelMaxMissingCharsSpinner().setEnabled(badv);
		updateSecondSectionFallback();
	}

	/**
	 * Same rules as updateFirstSectionFallback, applied to the Ppt controls.
	 */
	private void updateThirdSectionFallback() {
		boolean badv = controls.getPptEmbedFontsButton().isSelected() && (useSelectedFallbackLabel.equals(controls.getPptFallbackFontCombo().getSelectedItem()));
		controls.getPptFallbackFontField().setEnabled(badv);
		controls.getPptFallbackFontLabel().setEnabled(badv);
		controls.getPptBrowseButton().setEnabled(badv);
		controls.getPptFallbackFontField().setVisible(badv);
		controls.getPptFallbackFontLabel().setVisible(badv);
		controls.getPptBrowseButton().setVisible(badv);

		badv = badv || usePdfStudioFallbackLabel.equals(controls.getPptFallbackFontCombo().getSelectedItem());
		controls.getPptMaxMissingCharsLabel().setVisible(badv);
		controls.getPptMaxMissingCharsSpinner().setVisible(badv);
		controls.getPptMaxMissingCharsHelp().setVisible(badv);
	}

	/**
	 * Same as updateFirstSectionState for the Ppt controls.
	 */
	private void updateThirdSectionState() {
		boolean badv = controls.getPptEmbedFontsButton().isSelected();
		controls.getPptEmbedFailLabel().setEnabled(badv);
		controls.getPptFallbackFontCombo().setEnabled(badv);
		controls.getPptMaxMissingCharsSpinner().setEnabled(badv);
		updateThirdSectionFallback();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A selection change fires for both the deselected and the selected button; the update
		// reads only the current old-engine state, so running it twice gives the same result.
		if ((e.getSource() == controls.getNewEngineButton()) || (e.getSource() == controls.getOldEngineButton())) {
			updateFontModeVisibility();
		}
	}

	/**
	 * The inherited preferences object must be an AppSettings, or this cast throws.
	 */
	public AppSettings getSettings() {
		return (AppSettings) getPreferences();
	}

}
