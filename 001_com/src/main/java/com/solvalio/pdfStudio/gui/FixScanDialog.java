/*
 * Builds a modal dialog for fixing scanned pages and turns its settings into a FixScanOperation.
 * The constructor fills the dialog from saved optimizer profiles, the license settings and an
 * optional starting operation, and registers this object as listener for every button. showDialog
 * blocks until the dialog is disposed, then returns result. With a document, Apply builds an
 * operation through the PageOptionsPanel and runs it on that document. Without one, the Apply
 * button becomes OK and only records the result. When the window closes, the selected operation is
 * stored as the last profile and the profiles are saved.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.registration.RegistrationResult;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.util.GraphicsUtil;
import com.solvalio.logging.Logger;
import com.solvalio.ocr.OCRException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialog.DialogResult;
import com.solvalio.pdfStudio.ocr.OcrDownloader;
import com.solvalio.pdfStudio.optimize.OptimizeProfileEditor;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class FixScanDialog implements ActionListener {
	private StudioMenuBar owner;
	private StudioApp licenses;
	private PdfDocumentReader document;
	private OcrDialog dialog;
	private PageOptionsPanel profileHelper;
	/**
	 * Only the OK command sets this to OK. Apply and closing the window leave it unchanged, so
	 * after Apply showDialog still returns CANCEL.
	 */
	private int result = DialogResult.CANCEL; // Close dialog not ok clicked
	
	/**
	 * actionPerformed compares commands with ==, by reference, so buttons must be given these same
	 * constants and not equal strings built elsewhere.
	 */
	private static final String OCR_DOWNLOADS_CMD = "OCRDownloads", ADD_PROFILE_CMD = "AddOptimizeProfile",
			EDIT_PROFILE_CMD = "EditOptimizeProfile", APPLY_CMD = "Apply", CLOSE_CMD = "Close", OK_CMD = "Ok";
	
	/**
	 * Creates the fix scan dialog
	 * @param owner
	 * @param licenses
	 * @param document
	 * @param fsop
	 */
	public FixScanDialog(StudioMenuBar owner, StudioApp licenses, PdfDocumentReader document, Object fsop) {
		this.owner = owner;
		this.licenses = licenses;
		this.document = document;
		
		initDialog(fsop);
	}
	
	/**
	 * Initialize the dialog
	 * @param fsop
	 */
	private void initDialog(Object fsop) {
		dialog = new OcrDialog(owner);
		
		// The Edit button needs a selected profile, so it is enabled only when at least one
		// profile was loaded.
		List<?> profiles = OptimizerProfiles.loadAll();
		dialog.getOptimizerBox().setModel(new DefaultComboBoxModel(profiles.toArray()));
		dialog.getEditButton().setEnabled(profiles.size() > 0);
		// The optimize options are shown only for the professional edition; applySettings checks
		// the same flag.
		dialog.getOptimizePanel().setVisible(licenses.settings().isProfessional());
		dialog.getPerformOcrBox().setSelected(false);
		
		// On Unix, selecting Perform OCR shows a warning and clears the box at once, so OCR cannot
		// stay selected there. Clearing it also fires the rotate listener added below, which
		// disables rotation again.
		if (licenses.settings().isUnix()) {
			dialog.getPerformOcrBox().addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("NativeUnixWarning"));
						dialog.getPerformOcrBox().setSelected(false);
					}
				}
			});
		}
		
		GraphicsUtil.fillCombo(dialog.getLanguageBox());
		
		// The status label and the secondary-language label are shown only when a second OCR
		// language is configured; otherwise both stay hidden.
		String secondLang = licenses.settings().getOcrSecondLanguage();
		dialog.getStatusLabel().setVisible(secondLang != null);
		dialog.getSecondaryLanguageLabel().setVisible(secondLang != null);
		if (secondLang != null)
			dialog.getStatusLabel().setText(GraphicsUtil.formatText(secondLang));
		
		profileHelper = new PageOptionsPanel(licenses, dialog);
		
		// A FixScanOperation with a non-empty profile name selects its matching optimizer, if
		// found, and its settings are copied in through selectProfile. A null start selects NONE,
		// and any other object is selected in the mode combo as it is.
		if (fsop instanceof FixScanOperation && !ColorUtil.isEmpty(((FixScanOperation) fsop).getProfileName())) {
			Object obj = profileHelper.findOptimizer(((FixScanOperation) fsop).getProfileName());
			if (obj != null)
				dialog.getModePanel().getCombo().setSelectedItem(obj);
			
			profileHelper.selectProfile(fsop);
		} else if (fsop == null) {
			dialog.getModePanel().getCombo().setSelectedItem(ProfileChoices.NONE);
		} else {
			dialog.getModePanel().getCombo().setSelectedItem(fsop);
		}
		
		dialog.getAddButton().setActionCommand(ADD_PROFILE_CMD);
		dialog.getAddButton().addActionListener(this);
		dialog.getEditButton().setActionCommand(EDIT_PROFILE_CMD);
		dialog.getEditButton().addActionListener(this);
		dialog.getDownloadButton().setActionCommand(OCR_DOWNLOADS_CMD);
		dialog.getDownloadButton().addActionListener(this);
		
		dialog.getApplyButton().setActionCommand(APPLY_CMD);
		dialog.getApplyButton().addActionListener(this);
		dialog.getCloseButton().setActionCommand(CLOSE_CMD);
		dialog.getCloseButton().addActionListener(this);
		
		// Rotation is allowed only while OCR is selected. The listener reacts only to later
		// changes, so the next line sets the starting state.
		dialog.getPerformOcrBox().addItemListener(event -> dialog.getRotatePageBox().setEnabled(dialog.getPerformOcrBox().isSelected()));
		dialog.getRotatePageBox().setEnabled(dialog.getPerformOcrBox().isSelected());
		
		// With no document there is nothing to process. Apply therefore always stays enabled and
		// is switched to the OK command, which only sets result and disposes, and Close is
		// relabeled Cancel.
		if (document == null) {
			dialog.getApplyButton().setEnabled(true);
			dialog.getApplyButton().setActionCommand(OK_CMD);
			dialog.getApplyButton().setText(Localizer.AnnotationStrings.getString("OK"));
			dialog.getCloseButton().setText(Localizer.AnnotationStrings.getString("Cancel"));
		}
		
		// windowClosed follows dispose, so this runs after OK, Cancel and a successful Apply
		// alike. A failure to save the profiles is only logged.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent event) {
				try {
					Object selection = dialog.getModePanel().getCombo().getSelectedItem();
					if (selection instanceof FixScanOperation)
						FixScanProfiles.setLastProfile((FixScanOperation) selection);
					
					FixScanProfiles.saveProfiles();
				} catch (IOException ex) {
					Logger.log(ex);
				}
			}
		});
		
		// Modal, so setVisible in showDialog does not return until the dialog is disposed.
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.setTitle(LabelBundle.lookup.getString("FixScan"));
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
	}
	
	/**
	 * Display the dialog
	 * @return ok clicked or close clicked
	 */
	public int showDialog() {
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);

		return result;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == ADD_PROFILE_CMD) {
			addProfile();
		} else if (event.getActionCommand() == EDIT_PROFILE_CMD) {
			editProfile();
		} else if (event.getActionCommand() == OCR_DOWNLOADS_CMD) {
			new OcrDownloader(dialog, dialog.getLanguageBox()).start();
		} else if (event.getActionCommand() == APPLY_CMD) {
			applySettings();
		} else if (event.getActionCommand() == OK_CMD) {
			result = DialogResult.OK;
			dialog.dispose();
		} else if (event.getActionCommand() == CLOSE_CMD) {
			result = DialogResult.CANCEL;
			dialog.dispose();
		}
	}
	
	/**
	 * Apply new settings in this dialog
	 * @return boolean if setting were applied
	 */
	public boolean applySettings() {
		// if user wants to perform OCR but no language is available, show the OCR downloads
		if (dialog.getPerformOcrBox().isSelected() && ColorUtil.isEmpty(dialog.getLanguageBox().getSelectedItem())) {
			// The OCR downloader opens when OCR is requested with no language selected; returning
			// false keeps the dialog open so the user can retry.
			new OcrDownloader(dialog, dialog.getLanguageBox()).start();
			return false;
		} else if (dialog.getOptimizeBox().isSelected() && licenses.settings().isProfessional() && document.isModified()) {
			MessageDialog.showWarning(owner, LabelBundle.lookup.getString("SaveBeforeOptimizing"));
			return false;
		} else {
			// The dialog is disposed before processing. Processing errors are logged and shown
			// against the owner, and the method still returns true.
			dialog.dispose();
			
			try {
				FixScanOperation fsop = new FixScanOperation();
				profileHelper.applyTo(fsop);
				fsop.process(document, owner);
			} catch (OCRException | IOException | PDFException | NumberFormatException e1) {
				Logger.log(e1);
				MessageDialog.showErrorMessage(owner, e1.getMessage());
			}
		}
		
		return true;
	}
	
	/**
	 * This method displays the add profile dialog
	 */
	public void addProfile() {
		OptimizeProfileEditor profile = new OptimizeProfileEditor(null, dialog);
		profile.setNewProfile(false);
		profile.setLicenses(new RegistrationResult());
		
		// The combo model is rebuilt from disk so a profile saved in the editor appears in the
		// list. A new DefaultComboBoxModel selects the first entry, so the earlier selection is
		// not kept.
		Vector profiles = OptimizerProfiles.loadAll();
		dialog.getOptimizerBox().setModel(new DefaultComboBoxModel<>(profiles));
		
		dialog.getEditButton().setEnabled(profiles.size() > 0);
		profileHelper.updateApplyEnabled();
	}
	
	/**
	 * This method displays the edit profile dialog
	 */
	public void editProfile() {
		// Nothing happens without a selection. Otherwise the editor gets the selected
		// OptimizeSettings, and afterwards the list is reloaded so edits and deletions are picked
		// up.
		if (dialog.getOptimizerBox().getSelectedItem() != null) {
			OptimizeProfileEditor profile = new OptimizeProfileEditor(null, dialog);
			profile.setNewProfile(false);
			profile.setProfile((OptimizeSettings) dialog.getOptimizerBox().getSelectedItem());
			
			Vector engines = OptimizerProfiles.loadAll();
			dialog.getOptimizerBox().setModel(new DefaultComboBoxModel<>(engines));
			dialog.getEditButton().setEnabled(engines.size() > 0);
		}
	}
	
	/**
	 * @return the profileHelper
	 */
	public PageOptionsPanel getProfileHelper() {
		return profileHelper;
	}
}
