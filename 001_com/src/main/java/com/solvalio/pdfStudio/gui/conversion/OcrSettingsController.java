/*
 * Connects the OCR language panel of the preferences dialog to AppSettings. loadSettings registers
 * this object as the action listener for the default-language combo, the secondary checkbox, the
 * download button and the DPI combo, each tagged with its own command string, then fills the
 * controls from the settings; actionPerformed routes each command to a helper. The secondary list
 * is rebuilt from the installed languages minus the one chosen as default, and the secondary
 * checkbox and combo are enabled only while that list has entries. saveSettings writes the choices
 * back only when the base class's loaded flag is set and OCR is available.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.eb.graphics.ComboItem;
import com.solvalio.eb.graphics.ComboUtils;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.ocr.OcrLanguageDownloadDialog;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

/**
 * The Class OcrSettingsController controls the OcrLanguagePanel
 *
 */
public class OcrSettingsController extends PreferencesPanelBase implements ActionListener {
	
	private static final String DOWNLOAD_COMMAND = "DownloadOCRLang"; //$NON-NLS-1$
	private static final String FILL_COMMAND = "FillOCRLang";	 //$NON-NLS-1$	
	private static final String TOGGLE_COMMAND = "ToggleSecondLang"; //$NON-NLS-1$	
	private static final String CHECK_DPI_COMMAND = "CheckDPI";	 //$NON-NLS-1$	
	
	private OcrLanguagePanel ocrPanel;
	
	
	public OcrSettingsController(PreferencesDialog2 preferencesDialog, ViewerController controller) {
		super(preferencesDialog, controller);
		
		// The dialog must be a StudioWindow or this cast throws; the panel reference is kept for
		// the controller's lifetime.
		ocrPanel = (OcrLanguagePanel) ((StudioWindow)  preferencesDialog).getOcrLanguagePanel();
	}


	@Override
	public void loadSettings() {
		// Listeners are attached before the combos are filled, so selection changes made while
		// populating already fire the commands below.
		ocrPanel.getDefaultLanguageCombo().addActionListener(this);
		ocrPanel.getDefaultLanguageCombo().setActionCommand(FILL_COMMAND);
		ocrPanel.getSecondaryCheckBox().addActionListener(this);
		ocrPanel.getSecondaryCheckBox().setActionCommand(TOGGLE_COMMAND);		
		ocrPanel.getDownloadButton().addActionListener(this);
		ocrPanel.getDownloadButton().setActionCommand(DOWNLOAD_COMMAND);
		ocrPanel.getDpiCombo().addActionListener(this);
		ocrPanel.getDpiCombo().setActionCommand(CHECK_DPI_COMMAND);
		
		//Populate the default language
		ComboUtils.populateLanguages(ocrPanel.getDefaultLanguageCombo());
		// Both the value and the label of the new ComboItem are the stored language code.
		ocrPanel.getDefaultLanguageCombo().setSelectedItem(new ComboItem(getSettings().getOcrLanguage(), getSettings().getOcrLanguage())); 
		// The combo is disabled when no OCR languages are installed and the list is empty.
		ocrPanel.getDefaultLanguageCombo().setEnabled(ocrPanel.getDefaultLanguageCombo().getModel().getSize() > 0);
		
		//Populate the list of secondary languages
		refreshLangList();
		
		populateDpiOptions();
		
		//Populate the secondary language
		if (getSettings().getOcrSecondLanguage() != null) {
			// setSelected does not fire an ActionEvent, which is why updateSecondLangState is
			// called explicitly at the end.
			ocrPanel.getSecondaryCheckBox().setSelected(true);
			
			// This runs after refreshLangList, so the combo already holds the languages other than
			// the default.
			ocrPanel.getSecondaryLanguageCombo().setSelectedItem(new ComboItem(getSettings().getOcrSecondLanguage(), getSettings().getOcrSecondLanguage()));
		}
		
		updateSecondLangState();
	}

	@Override
	public void saveSettings() {
		// Skips writing if the panel was never marked loaded, so settings are not overwritten with
		// unfilled controls.
		if (!loaded)
			return;
		
		if (getSettings().isOcrAvailable()) {
			if (ocrPanel.getDefaultLanguageCombo().getSelectedItem() != null)
				getSettings().setOcrLanguage(((ComboItem) ocrPanel.getDefaultLanguageCombo().getSelectedItem()).getValue());
			
			// The DPI combo holds only the Integer values added by populateDpiOptions, so the cast
			// matches its items.
			getSettings().setOcrDpi((Integer) ocrPanel.getDpiCombo().getSelectedItem());
			
			// Storing null when the box is unchecked or nothing is selected matches loadSettings,
			// which treats null as no secondary language.
			if (ocrPanel.getSecondaryCheckBox().isSelected() && ocrPanel.getSecondaryLanguageCombo().getSelectedItem() != null)
				getSettings().setOcrSecondLanguage(((ComboItem) ocrPanel.getSecondaryLanguageCombo().getSelectedItem()).getValue());
			else
				getSettings().setOcrSecondLanguage(null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Reference comparison works because each control was given these same constant String
		// objects and returns them unchanged in its events.
		if (ae.getActionCommand() == DOWNLOAD_COMMAND)
			downloadLangs();
		else if (ae.getActionCommand() == FILL_COMMAND)
			refreshLangList();
		else if (ae.getActionCommand() == TOGGLE_COMMAND)
			updateSecondLangState();
		else if (ae.getActionCommand() == CHECK_DPI_COMMAND)
			ocrPanel.getProgressLabel().setVisible( (Integer) ocrPanel.getDpiCombo().getSelectedItem() == 450);
	}
	
	private void updateSecondLangState() {
		// The checkbox depends only on the list having entries; the combo also needs the box
		// checked, e.g. two languages but unchecked gives an enabled box and a disabled combo.
		boolean e = ocrPanel.getSecondaryLanguageCombo().getModel().getSize() > 0;
		ocrPanel.getSecondaryCheckBox().setEnabled(e);
		e &= ocrPanel.getSecondaryCheckBox().isSelected();
		ocrPanel.getSecondaryLanguageCombo().setEnabled(e);
	}
	
	private void refreshLangList() {
		
		// The current choice is saved first because repopulating replaces the combo's contents.
		Object selSecond = ocrPanel.getSecondaryLanguageCombo().getSelectedItem();
		
		ComboUtils.populateLanguages(ocrPanel.getSecondaryLanguageCombo());

		//If there is a secondary language, and the default and secondary languages are the same, remove the 
		//secondary language
		ocrPanel.getSecondaryLanguageCombo().removeItem(ocrPanel.getDefaultLanguageCombo().getSelectedItem());
		
		//Re-select the secondary language, if it's still there
		if (((DefaultComboBoxModel) ocrPanel.getSecondaryLanguageCombo().getModel()).getIndexOf(selSecond) != -1)
			ocrPanel.getSecondaryLanguageCombo().setSelectedItem(selSecond);
		else if (ocrPanel.getSecondaryCheckBox().isSelected())
			ocrPanel.getSecondaryCheckBox().doClick(); //Only set to false, would fire off the action event
		
		updateSecondLangState();		
	}
	
	private void downloadLangs() {
		// The download dialog gets the default-language combo; afterwards the enabled state is
		// rechecked and the secondary list rebuilt so both reflect any new languages.
		new OcrLanguageDownloadDialog(getDialog(), ocrPanel.getDefaultLanguageCombo()).showDialog();
		ocrPanel.getDefaultLanguageCombo().setEnabled(ocrPanel.getDefaultLanguageCombo().getModel().getSize() > 0);
		
		refreshLangList();
	}
	
	private void populateDpiOptions() {
		// Four fixed resolutions are offered; the stored DPI is selected once they are all
		// present.
		ocrPanel.getDpiCombo().addItem(150);
		ocrPanel.getDpiCombo().addItem(200);
		ocrPanel.getDpiCombo().addItem(300);
		ocrPanel.getDpiCombo().addItem(450);
		ocrPanel.getDpiCombo().setSelectedItem(getSettings().getOcrDpi());
		ocrPanel.getProgressLabel().setVisible(getSettings().getOcrDpi() == 450);
	}
	
	/**
	 * The base class's preferences object is cast to AppSettings for the OCR getters and setters.
	 */
	public AppSettings getSettings() {
		return (AppSettings) getPreferences();
	}
}
