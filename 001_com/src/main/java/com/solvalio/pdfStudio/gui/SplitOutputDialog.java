/*
 * Runs a chosen split profile over a batch of PDF files, using the BatchDialog flow of list panel,
 * progress and results. addProfile and editProfile open a SplitDialog that only edits profiles,
 * store the returned list in BatchSettings and reload the combo from it. processFiles points the
 * selected profile's output folder at each file's destination in turn and opens and splits the
 * file through processFile. It counts successes and failures, and restores the profile's own
 * folder in a finally block before showing results. itemStateChanged keeps the destination field
 * in step with the selected profile.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressThread;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class SplitOutputDialog extends BatchDialog implements ItemListener {

	@Override
	public ListEditorPanel createListPanel(DocumentActions docActions) {
		return new BatchSplitPanel(docActions);
	}

	@Override
	protected void initDialog(Window parent) {
		// The listener is registered and the destination field filled before the base class
		// initialises the dialog.
		getListPanel().getComboBox().addItemListener(this);
		refreshSelectedName();

		super.initDialog(parent);
	}

	@Override
	protected void initDestination() {
		getListPanel().getDestinationFolderRadio().setSelected(true);
	}

	@Override
	public void addProfile() {
		SplitDialog spliDialog = new SplitDialog(getHost().getAppSettings(), getHost().getSettingsStore(),
				(PdfDocumentReader) getHost().getDocument().getPdfDocument(), null, BatchSettings.getSplitProfiles(), getListPanel());
		// With split-on-OK off and file selection hidden, the dialog only edits the profile list.
		spliDialog.setSplitOnOk(false);
		spliDialog.setShowFileSelection(false);
		spliDialog.showDialog();
		Vector<ProfileItem> splitProfiles = spliDialog.getProfiles();

		// The returned list replaces the stored profiles and becomes the new combo model; Edit
		// stays enabled only while at least one profile exists.
		BatchSettings.setSplitProfiles(splitProfiles);

		getListPanel().getComboBox().setModel(new DefaultComboBoxModel<>(splitProfiles));
		getListPanel().getEditButton().setEnabled(splitProfiles.size() > 0);
	}

	@Override
	public void editProfile() {
		Object selectedSplit = getListPanel().getComboBox().getSelectedItem();
		// Nothing happens when no profile is selected.
		if (selectedSplit != null) {
			SplitDialog spliDialog = new SplitDialog(getHost().getAppSettings(), getHost().getSettingsStore(),
					(PdfDocumentReader) getHost().getDocument().getPdfDocument(), selectedSplit, BatchSettings.getSplitProfiles(), getListPanel());
			spliDialog.setSplitOnOk(false);
			spliDialog.setShowFileSelection(false);
			spliDialog.showDialog();
			Vector<ProfileItem> splitProfiles = spliDialog.getProfiles();

			BatchSettings.setSplitProfiles(splitProfiles);

			getListPanel().getComboBox().setModel(new DefaultComboBoxModel<>(splitProfiles));
			getListPanel().getEditButton().setEnabled(splitProfiles.size() > 0);
		}
	}

	@Override
	protected void processFiles(ProgressThread thProgress, Vector<File> orderedFiles, File outputFolder, boolean bDirStructuredOutput) {
		int nNumSucceeded = 0;
		int nNumFailed = 0;
		Hashtable<String, Throwable> htExceptions = new Hashtable<String, Throwable>();

		SplitOptionsPanel tempSplitProfile = (SplitOptionsPanel) getListPanel().getComboBox().getSelectedItem();
		// Saved so the finally block can restore the profile's own folder after per-file folders
		// have been set.
		String strOldOutputFolder = tempSplitProfile.getOutputFolder();
		String strRemoveFromPath = getPathToRemove(outputFolder != null, orderedFiles);

		try {
			Hashtable<String, Object> htParamMap1 = new Hashtable<String, Object>();
			// One map serves every file, so an entry such as CurrentPageCount carries over to the
			// next file unless processFile replaces it.
			htParamMap1.put("CurrentPageCount", 0); //$NON-NLS-1$

			// The loop stops early once thProgress is no longer active.
			for (int inx = 0; inx < orderedFiles.size() && thProgress.isActive(); inx++) {
				File file = orderedFiles.get(inx);

				File destFolder = null;
				// With no output folder, output goes beside each source file. With no path to
				// remove, everything goes into outputFolder. Otherwise the file's folder below
				// strRemoveFromPath is recreated under outputFolder, which takes that path to be a
				// leading part of each parent path. Example: outputFolder /out, strRemoveFromPath
				// /in, file /in/a/x.pdf gives /out/a.
				if (outputFolder == null) {
					destFolder = file.getParentFile();
				} else if (strRemoveFromPath == null) {
					destFolder = outputFolder;
				} else {
					destFolder = new File(outputFolder.getAbsolutePath()
							+ file.getParentFile().getAbsolutePath().substring(strRemoveFromPath.length()));
				}

				// Folders are created whenever a path prefix is removed, because the recreated
				// subfolder may not exist yet.
				if (strRemoveFromPath != null) {
					destFolder.mkdirs();
				}

				tempSplitProfile.setOutputFolder(destFolder.getAbsolutePath());

				// Percent done after this file: with 3 files the steps are 33, 66 and 100. The
				// file name is shortened through ColorUtil.truncate with 28.
				thProgress.updateProgress((inx + 1) * 100 / orderedFiles.size(), ColorUtil.truncate(file.getName(), 28));

				// process the file
				try {
					// Opening happens inside the try, so a file that fails to open counts as
					// failed, just like a failed split. Failures are keyed by file name, so two
					// failing files with the same name keep only the later throwable while both
					// are counted.
					processFile(file, StudioApp.openDocument(file.getAbsolutePath(), this), htParamMap1);
					nNumSucceeded++;
				} catch (Throwable e) {
					AppLog.logError(e, file.getName());
					nNumFailed++;
					htExceptions.put(file.getName(), e);
				}
			}
		} finally {
			tempSplitProfile.setOutputFolder(strOldOutputFolder);
		}

		showResults(htExceptions, nNumFailed, nNumSucceeded);
		processingFinished();
	}

	@Override
	protected void processFile(File file, PdfDocumentReader pdfDoc, Hashtable<String, Object> htParamMap) throws PDFException {
		// Reads the selected profile, whose output folder processFiles has already set for this
		// file.
		SplitOptionsPanel tempSplitProfile = (SplitOptionsPanel) getListPanel().getComboBox().getSelectedItem();

		htParamMap.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
		htParamMap.put("Filename", file.getName()); //$NON-NLS-1$
		htParamMap.put("Author", UserInfo.getAuthorName()); //$NON-NLS-1$

		tempSplitProfile.split(pdfDoc, htParamMap, null, (DocumentFrame) getHost().getDocument());
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		refreshSelectedName();
	}

	/**
	 * Refresh the temporary output folder name that will be displayed in the details
	 */
	private void refreshSelectedName() {
		SplitOptionsPanel tempSplitProfile;
		// Skipped when the combo has no selection, as with an empty profile list.
		if (getListPanel().getComboBox().getSelectedItem() != null) {
			tempSplitProfile = (SplitOptionsPanel) getListPanel().getComboBox().getSelectedItem();
			getListPanel().getDestinationFolderField().setText(tempSplitProfile.getOutputFolder());
		}
	}

	@Override
	protected void saveOutputFolder(String strOutputFolder) {
		BatchSettings.setSplitOutputFolder(strOutputFolder);
	}

	@Override
	protected String loadOutputFolder() {
		return BatchSettings.getSplitOutputFolder();
	}

	@Override
	public Vector<ProfileItem> getProfiles() {
		return BatchSettings.getSplitProfiles();
	}

	@Override
	public String getSelectedProfileName() {
		return BatchSettings.getSelectedSplitProfile();
	}

	@Override
	public String getNoSelectionMessage() {
		return LabelBundle.lookup.getString("NoSplitSelected"); //$NON-NLS-1$
	}

	@Override
	public void setSelectedProfileName(String strProfileName) {
		BatchSettings.setSelectedSplitProfile(strProfileName);
	}

	@Override
	protected void recordUsage() {
		UsageStats.batchSplitCount++;
	}
}
