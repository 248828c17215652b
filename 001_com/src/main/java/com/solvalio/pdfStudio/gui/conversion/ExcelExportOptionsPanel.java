package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.text.PDFTextColors;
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

/**
 * This preferences panel binds the Excel export settings to controls owned by the window's
 * ConversionOptionsPanel, and it listens to the three fallback sections and the engine radios.
 */
public class ExcelExportOptionsPanel extends PreferencesPanelBase implements ActionListener, ItemListener {
	private ConversionOptionsPanel controls = null;
	/**
	 * These labels are both the items shown and the keys for fallback modes. saveSettings maps a
	 * selection back to a FallbackMode by equals, so every fallback combo must hold these exact
	 * strings.
	 */
	private static final String throwErrorLabel = LabelBundle.PropertyStrings.getString("ThrowError"); //$NON-NLS-1$
	private static final String usePdfStudioFallbackLabel = LabelBundle.PropertyStrings.getString("UsePDFStudioFallbackFont"); //$NON-NLS-1$
	private static final String useSelectedFallbackLabel = LabelBundle.PropertyStrings.getString("UseSelectedFallbackFont"); //$NON-NLS-1$

	public ExcelExportOptionsPanel(PreferencesDialog2 owner, ViewerController controller) {
		super(owner, controller);
		// The owner must be a StudioWindow whose conversion options panel is a
		// ConversionOptionsPanel; otherwise construction throws ClassCastException.
		controls = (ConversionOptionsPanel) ((StudioWindow) owner).getConversionOptionsPanel();
	}

	/**
	 * Shows the option panels that apply to the selected conversion engine
	 */
	private void updateFontModeVisibility() {
		// Exactly one of the two sets is visible: the three fallback sections for the built-in
		// engine, or the alternate engine panel.
		boolean bUsedifferent = controls.getBuiltInEngineRadio().isSelected();
		controls.getFirstSectionPanel().setVisible(bUsedifferent);
		controls.getSecondSectionPanel().setVisible(bUsedifferent);
		controls.getThirdSectionPanel().setVisible(bUsedifferent);
		controls.getAlternateEnginePanel().setVisible(!bUsedifferent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ((e.getSource() == controls.getFirstEnabledRadio()) || (e.getSource() == controls.getFirstDisabledRadio())) {
			updateFirstSectionState();
		} else if (e.getSource() == controls.getFirstFallbackCombo()) {
			updateFirstSectionFallback();
		} else if (e.getSource() == controls.getFirstBrowseButton()) {
			// The chooser starts from the current path and is limited to ttf files; a null result
			// leaves the field unchanged.
			String s = FileDialogUtils.chooseFile(controls, controls.getFirstFontPathField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			if (s != null) {
				controls.getFirstFontPathField().setText(s);
			}
		} else if ((e.getSource() == controls.getSecondEnabledRadio()) || (e.getSource() == controls.getSecondDisabledRadio())) {
			updateSecondSectionState();
		} else if (e.getSource() == controls.getSecondFallbackCombo()) {
			updateSecondSectionFallback();
		} else if (e.getSource() == controls.getSecondBrowseButton()) {
			String s = FileDialogUtils.chooseFile(controls, controls.getSecondFontPathField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			if (s != null) {
				controls.getSecondFontPathField().setText(s);
			}
		} else if ((e.getSource() == controls.getThirdEnabledRadio()) || (e.getSource() == controls.getThirdDisabledRadio())) {
			updateThirdSectionState();
		} else if (e.getSource() == controls.getThirdFallbackCombo()) {
			updateThirdSectionFallback();
		} else if (e.getSource() == controls.getThirdBrowseButton()) {
			String s = FileDialogUtils.chooseFile(controls, controls.getThirdFontPathField().getText(), false,
					FileDialogUtils.FILE_MODE, new String[] { "ttf" }, //$NON-NLS-1$
					null);
			if (s != null) {
				controls.getThirdFontPathField().setText(s);
			}
		}
	}

	@Override
	public void loadSettings() {
		// The renderer pairs values()[i] with vPagingLabels[i], so both lists must stay in
		// values() order.
		String vPagingLabels[] = new String[ExcelConvertOptions.Paging.values().length];

		for (int i = 0; i < vPagingLabels.length; i++) {
			vPagingLabels[i] = Localizer.AnnotationStrings.getString(ExcelConvertOptions.Paging.values()[i].toString());
		}
		controls.getPagingCombo().setModel(new DefaultComboBoxModel<ExcelConvertOptions.Paging>(ExcelConvertOptions.Paging.values()));
		controls.getPagingCombo().setRenderer(new ListLabelRenderer(Arrays.asList(ExcelConvertOptions.Paging.values()),
				Arrays.asList(vPagingLabels)));

		// Listeners are added on every call. A second call to loadSettings registers each handler
		// again, and it then runs once per registration.
		controls.getAlternateEngineRadio().addItemListener(this);
		controls.getBuiltInEngineRadio().addItemListener(this);
		
		
		// Each combo gets its own model because a DefaultComboBoxModel holds the selection; one
		// shared model would make all three sections select the same mode.
		controls.getFirstFallbackCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getSecondFallbackCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getThirdFallbackCombo().setModel(new DefaultComboBoxModel<String>(new String[] { throwErrorLabel, usePdfStudioFallbackLabel,
				useSelectedFallbackLabel }));
		controls.getTextColorCombo().setModel(new DefaultComboBoxModel<String>(PDFTextColors.OPTIONS));
		
		// These listeners are attached before the stored values are selected below, so each
		// setSelectedItem on a fallback combo runs its handler during loading.
		controls.getFirstEnabledRadio().addActionListener(this);
		controls.getFirstDisabledRadio().addActionListener(this);
		controls.getFirstFallbackCombo().addActionListener(this);
		controls.getFirstBrowseButton().addActionListener(this);

		controls.getSecondEnabledRadio().addActionListener(this);
		controls.getSecondDisabledRadio().addActionListener(this);
		controls.getSecondFallbackCombo().addActionListener(this);
		controls.getSecondBrowseButton().addActionListener(this);

		controls.getThirdEnabledRadio().addActionListener(this);
		controls.getThirdDisabledRadio().addActionListener(this);
		controls.getThirdFallbackCombo().addActionListener(this);
		controls.getThirdBrowseButton().addActionListener(this);
		
		controls.getTextColorCombo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (ActionEvent e) {
				// The custom text field is shown only while the custom option is selected.
				controls.getCustomTextColorField().setVisible (controls.getTextColorCombo().getSelectedItem().equals(PDFTextColors.CUSTOM_OPTION));
				// Revalidating recomputes the layout after the field appears or disappears.
				controls.getFirstSectionPanel().revalidate();
			}
		});

		// A mode with no case leaves the combo on its model's first item, the throw-error label,
		// because a new DefaultComboBoxModel selects its first element.
		switch (getSettings().getFirstFallbackMode()) {
		case THROW_ERROR:
			controls.getFirstFallbackCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getFirstFallbackCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getFirstFallbackCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getFirstFontPathField().setText(getSettings().getFirstFallbackFontPath());

		if (getSettings().isFirstFallbackEnabled()) {
			controls.getFirstEnabledRadio().setSelected(true);
		} else {
			controls.getFirstDisabledRadio().setSelected(true);
		}
		// This is called explicitly because setSelected on a radio fires no ActionEvent, so
		// actionPerformed would not refresh the section.
		updateFirstSectionState();

		controls.getTextColorCheckBox().setSelected(getSettings().isTextColorOption());
		
		// A color of 0 selects the default option. A nonzero color whose text is not a preset
		// shows as the custom option, with its text in the custom field. Any other value selects
		// the matching preset text.
		if ((getSettings().getTextColor() != 0) && !PDFTextColors.OPTIONS.contains(ColorUtil.asString (getSettings().getTextColor ()))) {
			controls.getTextColorCombo().setSelectedItem(PDFTextColors.CUSTOM_OPTION);
			controls.getCustomTextColorField().setText(ColorUtil.asString (getSettings().getTextColor()));
		} else {
			controls.getTextColorCombo().setSelectedItem(getSettings().getTextColor() == 0 ? PDFTextColors.DEFAULT_OPTION : ColorUtil.asString (Integer.valueOf(getSettings().getTextColor())));
		}
		controls.getFirstFallbackSpinner().setValue(getSettings().getFirstFallbackValue());
		controls.getSecondFallbackSpinner().setValue(getSettings().getSecondFallbackValue());
		controls.getThirdFallbackSpinner().setValue(getSettings().getThirdFallbackValue());
		
		controls.getExcelOptionCheckBox().setSelected(getSettings().isExcelOption());
		controls.getPagingCombo().setSelectedItem(getSettings().getExcelPaging());
		controls.getExcelOptionSpinner().setValue(getSettings().getExcelOptionValue());

		switch (getSettings().getSecondFallbackMode()) {
		case THROW_ERROR:
			controls.getSecondFallbackCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getSecondFallbackCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getSecondFallbackCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getSecondFontPathField().setText(getSettings().getSecondFallbackFontPath());

		if (getSettings().isSecondFallbackEnabled()) {
			controls.getSecondEnabledRadio().setSelected(true);
		} else {
			controls.getSecondDisabledRadio().setSelected(true);
		}
		updateSecondSectionState();

		switch (getSettings().getThirdFallbackMode()) {
		case THROW_ERROR:
			controls.getThirdFallbackCombo().setSelectedItem(throwErrorLabel);
			break;
		case USE_PDFSTUDIO_FALLBACKFONT:
			controls.getThirdFallbackCombo().setSelectedItem(usePdfStudioFallbackLabel);
			break;
		case USER_SPECIFIED_FALLBACKFONT:
			controls.getThirdFallbackCombo().setSelectedItem(useSelectedFallbackLabel);
			break;
		}
		controls.getThirdFontPathField().setText(getSettings().getThirdFallbackFontPath());

		if (getSettings().isThirdFallbackEnabled()) {
			controls.getThirdEnabledRadio().setSelected(true);
		} else {
			controls.getThirdDisabledRadio().setSelected(true);
		}
		updateThirdSectionState();

		// Any stored engine other than the built-in one selects the alternate radio.
		JRadioButton button = controls.getBuiltInEngineRadio();
		if (getSettings().getConversionEngine() != AppPreferences.ConversionEngine.SOLVALIO) {
			button = controls.getAlternateEngineRadio();
		}
		button.setSelected(true);
		// This is called explicitly because setSelected on an already selected radio fires no item
		// event.
		updateFontModeVisibility();
		
		controls.getEngineOptionCheckBox().setSelected(getSettings().isEngineOption());
		
		// Any stored sheet mode other than these two names selects multi-sheet.
		if (ColorUtil.isEqual("SingleSheet", getSettings().getWordConvertMode())) { //$NON-NLS-1$
			controls.getSingleSheetRadio().setSelected(true);
		} else if (ColorUtil.isEqual("PageSingleSheet", getSettings().getWordConvertMode())) { //$NON-NLS-1$
			controls.getPageSingleSheetRadio().setSelected(true);
		} else {
			controls.getMultiSheetRadio().setSelected(true);
		}
	}

	@Override
	public void saveSettings() {
		// Until settings are loaded the controls hold defaults, and saving them would overwrite
		// the stored values.
		if (!loaded) {
			return;
		}
		getSettings().setFirstFallbackValue(ColorUtil.toInt(controls.getFirstFallbackSpinner().getValue()));
		getSettings().setFirstFallbackEnabled(controls.getFirstEnabledRadio().isSelected());

		// Anything other than the two labels, including no selection, saves THROW_ERROR, since
		// equals on a constant with a null argument is false.
		if (usePdfStudioFallbackLabel.equals(controls.getFirstFallbackCombo().getSelectedItem())) {
			getSettings().setFirstFallbackMode(AppPreferences.FallbackMode.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getFirstFallbackCombo().getSelectedItem())) {
			getSettings().setFirstFallbackMode(AppPreferences.FallbackMode.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setFirstFallbackMode(AppPreferences.FallbackMode.THROW_ERROR);
		}
		// The path is saved whatever the mode, so it survives switching away from a user-specified
		// font and back.
		getSettings().setFirstFallbackFontPath(controls.getFirstFontPathField().getText());

		getSettings().setTextColorOption(controls.getTextColorCheckBox().isSelected());
		String textColor = controls.getTextColorCombo().getSelectedItem().toString();
		// Default stores 0. Otherwise the custom field's text or the preset's text is parsed by
		// Integer.valueOf as a decimal integer; text that is not one throws NumberFormatException,
		// and the settings after this line are not saved.
		getSettings().setTextColor((textColor == PDFTextColors.DEFAULT_OPTION) ? 0 : Integer.valueOf (textColor == PDFTextColors.CUSTOM_OPTION ? controls.getCustomTextColorField().getText() : textColor).intValue());

		getSettings().setExcelOption(controls.getExcelOptionCheckBox().isSelected());
		getSettings().setExcelPaging((ExcelConvertOptions.Paging) controls.getPagingCombo().getSelectedItem());
		getSettings().setExcelOptionValue(ColorUtil.toInt(controls.getExcelOptionSpinner().getValue()));
		getSettings().setSecondFallbackValue(ColorUtil.toInt(controls.getSecondFallbackSpinner().getValue()));

		getSettings().setSecondFallbackEnabled(controls.getSecondEnabledRadio().isSelected());
		if (usePdfStudioFallbackLabel.equals(controls.getSecondFallbackCombo().getSelectedItem())) {
			getSettings().setSecondFallbackMode(AppPreferences.FallbackMode.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getSecondFallbackCombo().getSelectedItem())) {
			getSettings().setSecondFallbackMode(AppPreferences.FallbackMode.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setSecondFallbackMode(AppPreferences.FallbackMode.THROW_ERROR);
		}
		getSettings().setSecondFallbackFontPath(controls.getSecondFontPathField().getText());

		getSettings().setThirdFallbackValue(ColorUtil.toInt(controls.getThirdFallbackSpinner().getValue()));
		getSettings().setThirdFallbackEnabled(controls.getThirdEnabledRadio().isSelected());
		if (usePdfStudioFallbackLabel.equals(controls.getThirdFallbackCombo().getSelectedItem())) {
			getSettings().setThirdFallbackMode(AppPreferences.FallbackMode.USE_PDFSTUDIO_FALLBACKFONT);
		} else if (useSelectedFallbackLabel.equals(controls.getThirdFallbackCombo().getSelectedItem())) {
			getSettings().setThirdFallbackMode(AppPreferences.FallbackMode.USER_SPECIFIED_FALLBACKFONT);
		} else {
			getSettings().setThirdFallbackMode(AppPreferences.FallbackMode.THROW_ERROR);
		}
		getSettings().setThirdFallbackFontPath(controls.getThirdFontPathField().getText());
		// Only the built-in radio maps to the built-in engine; any other selection stores the
		// alternate engine.
		getSettings().setConversionEngine(controls.getBuiltInEngineRadio().isSelected() ? AppPreferences.ConversionEngine.SOLVALIO : AppPreferences.ConversionEngine.APRYSE);
		getSettings().setEngineOption(controls.getEngineOptionCheckBox().isSelected());
		// These strings must match the ones loadSettings compares against.
		if (controls.getSingleSheetRadio().isSelected()) {
			getSettings().setWordConvertMode("SingleSheet"); //$NON-NLS-1$
		} else if (controls.getPageSingleSheetRadio().isSelected()) {
			getSettings().setWordConvertMode("PageSingleSheet"); //$NON-NLS-1$
		} else {
			getSettings().setWordConvertMode("MultiSheet"); //$NON-NLS-1$
		}
	}

	private void updateFirstSectionFallback() {
		// The font path controls are enabled and visible only while the section is enabled and the
		// user-specified font is chosen.
		boolean badv = controls.getFirstEnabledRadio().isSelected() && (useSelectedFallbackLabel.equals(controls.getFirstFallbackCombo().getSelectedItem()));
		controls.getFirstFontPathField().setEnabled(badv);
		controls.getFirstFontPathLabel().setEnabled(badv);
		controls.getFirstBrowseButton().setEnabled(badv);
		controls.getFirstFontPathField().setVisible(badv);
		controls.getFirstFontPathLabel().setVisible(badv);
		controls.getFirstBrowseButton().setVisible(badv);

		// The spinner is shown for either font-based mode. For the built-in fallback font it shows
		// even while the section is disabled, because only the path condition checks the enabled
		// radio.
		badv = badv || usePdfStudioFallbackLabel.equals(controls.getFirstFallbackCombo().getSelectedItem());
		controls.getFirstSpinnerLabel().setVisible(badv);
		controls.getFirstFallbackSpinner().setVisible(badv);
		controls.getFirstSpinnerUnitLabel().setVisible(badv);
	}

	private void updateFirstSectionState() {
		// The fallback update must run after this, because it reads the same enabled radio to
		// decide what is visible.
		boolean badv = controls.getFirstEnabledRadio().isSelected();
		controls.getFirstFallbackLabel().setEnabled(badv);
		controls.getFirstFallbackCombo().setEnabled(badv);
		controls.getFirstFallbackSpinner().setEnabled(badv);
		updateFirstSectionFallback();
	}

	/**
	 * The same rules as updateFirstSectionFallback apply.
	 */
	private void updateSecondSectionFallback() {
		boolean badv = controls.getSecondEnabledRadio().isSelected() && (useSelectedFallbackLabel.equals(controls.getSecondFallbackCombo().getSelectedItem()));
		controls.getSecondFontPathField().setEnabled(badv);
		controls.getSecondFontPathLabel().setEnabled(badv);
		controls.getSecondBrowseButton().setEnabled(badv);
		controls.getSecondFontPathField().setVisible(badv);
		controls.getSecondFontPathLabel().setVisible(badv);
		controls.getSecondBrowseButton().setVisible(badv);

		badv = badv || usePdfStudioFallbackLabel.equals(controls.getSecondFallbackCombo().getSelectedItem());
		controls.getSecondSpinnerLabel().setVisible(badv);
		controls.getSecondFallbackSpinner().setVisible(badv);
		controls.getSecondSpinnerUnitLabel().setVisible(badv);
	}

	private void updateSecondSectionState() {
		boolean badv = controls.getSecondEnabledRadio().isSelected();
		controls.getSecondFallbackLabel().setEnabled(badv);
		controls.getSecondFallbackCombo().setEnabled(badv);
		controls.getSecondFallbackSpinner().setEnabled(badv);
		updateSecondSectionFallback();
	}

	/**
	 * The same rules as updateFirstSectionFallback apply.
	 */
	private void updateThirdSectionFallback() {
		boolean badv = controls.getThirdEnabledRadio().isSelected() && (useSelectedFallbackLabel.equals(controls.getThirdFallbackCombo().getSelectedItem()));
		controls.getThirdFontPathField().setEnabled(badv);
		controls.getThirdFontPathLabel().setEnabled(badv);
		controls.getThirdBrowseButton().setEnabled(badv);
		controls.getThirdFontPathField().setVisible(badv);
		controls.getThirdFontPathLabel().setVisible(badv);
		controls.getThirdBrowseButton().setVisible(badv);

		badv = badv || usePdfStudioFallbackLabel.equals(controls.getThirdFallbackCombo().getSelectedItem());
		controls.getThirdSpinnerLabel().setVisible(badv);
		controls.getThirdFallbackSpinner().setVisible(badv);
		controls.getThirdSpinnerUnitLabel().setVisible(badv);
	}

	private void updateThirdSectionState() {
		boolean badv = controls.getThirdEnabledRadio().isSelected();
		controls.getThirdFallbackLabel().setEnabled(badv);
		controls.getThirdFallbackCombo().setEnabled(badv);
		controls.getThirdFallbackSpinner().setEnabled(badv);
		updateThirdSectionFallback();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Both radios fire for both selection and deselection, so one switch runs the update twice
		// with the same result.
		if ((e.getSource() == controls.getAlternateEngineRadio()) || (e.getSource() == controls.getBuiltInEngineRadio())) {
			updateFontModeVisibility();
		}
	}

	public AppSettings getSettings() {
		return (AppSettings) getPreferences();
	}

}
