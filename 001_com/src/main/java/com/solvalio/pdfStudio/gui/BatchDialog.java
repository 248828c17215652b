package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressThread;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the batch tasks that run a stored profile (split, header, ...) on many files: the list
 * panel shows the profiles in a combo with Add and Edit, the files and the destination. Start
 * runs processFiles on a thread behind a progress dialog; subclasses do the work on each file.
 */
public abstract class BatchDialog implements ActionListener, IPassword {

	private static final String START_COMMAND = "BatchStart"; //$NON-NLS-1$
	private static final String CLOSE_COMMAND = "BatchClose"; //$NON-NLS-1$
	private static final String BROWSE_COMMAND = "BatchBrowse"; //$NON-NLS-1$
	private static final String ADD_COMMAND = "BatchAddProfile"; //$NON-NLS-1$
	private static final String EDIT_COMMAND = "BatchEditProfile"; //$NON-NLS-1$

	private DocumentActions host;
	private ListEditorPanel listPanel;

	public abstract ListEditorPanel createListPanel(DocumentActions docActions);

	/**
	 * Adds a profile (the list panel's Add button).
	 */
	public abstract void addProfile();

	/**
	 * Edits the selected profile (the list panel's Edit button).
	 */
	public abstract void editProfile();

	/**
	 * The work done on one opened file.
	 */
	protected abstract void processFile(File file, PdfDocumentReader pdfDoc, Hashtable<String, Object> htParamMap) throws PDFException;

	public abstract Vector<ProfileItem> getProfiles();

	public abstract String getSelectedProfileName();

	public abstract void setSelectedProfileName(String strProfileName);

	/**
	 * The warning shown when Start is pressed with no profile selected.
	 */
	public abstract String getNoSelectionMessage();

	public void showDialog(DocumentActions docActions) {
		host = docActions;
		listPanel = createListPanel(docActions);
		initDialog(docActions.getAppSettings());
	}

	/**
	 * Fills the combo with the stored profiles, wires the buttons and shows the panel.
	 */
	protected void initDialog(Window parent) {
		Vector<ProfileItem> profiles = getProfiles();
		if (profiles != null) {
			for (ProfileItem profile : profiles) {
				listPanel.getComboBox().addItem(profile);
				if (profile.getName() != null && profile.getName().equals(getSelectedProfileName())) {
					listPanel.getComboBox().setSelectedItem(profile);
				}
			}
		}
		listPanel.getEditButton().setEnabled(listPanel.getComboBox().getItemCount() > 0);

		addButton(listPanel.getStartButton(), START_COMMAND);
		addButton(listPanel.getCancelButton(), CLOSE_COMMAND);
		addButton(listPanel.getBrowseButton(), BROWSE_COMMAND);
		addButton(listPanel.getAddProfileButton(), ADD_COMMAND);
		addButton(listPanel.getEditButton(), EDIT_COMMAND);

		String lastFolder = loadOutputFolder();
		if (lastFolder != null && lastFolder.length() > 0) {
			listPanel.getDestinationFolderField().setText(lastFolder);
		}
		initDestination();

		listPanel.setLocationRelativeTo(parent);
		listPanel.setVisible(true);
	}

	private void addButton(javax.swing.AbstractButton button, String command) {
		button.setActionCommand(command);
		button.addActionListener(this);
	}

	/**
	 * Picks the destination choice shown first: the last folder when there is one.
	 */
	protected void initDestination() {
		String lastFolder = loadOutputFolder();
		if (lastFolder != null && lastFolder.length() > 0) {
			listPanel.getDestinationFolderRadio().setSelected(true);
		} else {
			listPanel.getUseSourceFolderRadio().setSelected(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (START_COMMAND.equals(command)) {
			start();
		} else if (CLOSE_COMMAND.equals(command)) {
			listPanel.dispose();
		} else if (BROWSE_COMMAND.equals(command)) {
			File folder = DirectoryPicker.chooseDirectory(listPanel.getDestinationFolderField().getText(), listPanel);
			if (folder != null) {
				listPanel.getDestinationFolderField().setText(folder.getAbsolutePath());
				listPanel.getDestinationFolderRadio().setSelected(true);
			}
		} else if (ADD_COMMAND.equals(command)) {
			addProfile();
		} else if (EDIT_COMMAND.equals(command)) {
			editProfile();
		}
	}

	private void start() {
		Object selected = listPanel.getComboBox().getSelectedItem();
		if (selected == null) {
			MessageDialog.showWarning(listPanel, getNoSelectionMessage());
			return;
		}
		final Vector<File> files = new Vector<File>(listPanel.getFolderChooser().getFiles());
		if (files.isEmpty()) {
			MessageDialog.showWarning(listPanel, LabelBundle.lookup.getString("NoFilesSelected")); //$NON-NLS-1$
			return;
		}
		final File outputFolder;
		if (listPanel.getDestinationFolderRadio().isSelected()) {
			String folder = listPanel.getDestinationFolderField().getText().trim();
			if (folder.length() == 0) {
				MessageDialog.showWarning(listPanel, LabelBundle.lookup.getString("NoDestinationFolder")); //$NON-NLS-1$
				return;
			}
			outputFolder = new File(folder);
			outputFolder.mkdirs();
			saveOutputFolder(outputFolder.getAbsolutePath());
		} else {
			outputFolder = null;
		}
		setSelectedProfileName(selected.toString());
		final boolean structured = listPanel.getPreserveStructureCheck().isSelected();

		final ProgressThread progress = new ProgressThread(listPanel, listPanel.getTitle());
		progress.setVisible(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					processFiles(progress, files, outputFolder, structured);
				} finally {
					progress.finish();
				}
			}
		}, "Batch").start(); //$NON-NLS-1$
	}

	/**
	 * Opens each file in turn and hands it to processFile; failures are listed at the end.
	 */
	protected void processFiles(ProgressThread thProgress, Vector<File> orderedFiles, File outputFolder, boolean bDirStructuredOutput) {
		int nSucceeded = 0;
		int nFailed = 0;
		Hashtable<String, Throwable> failures = new Hashtable<String, Throwable>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		for (int i = 0; i < orderedFiles.size() && thProgress.isActive(); i++) {
			File file = orderedFiles.get(i);
			thProgress.updateProgress((i + 1) * 100 / orderedFiles.size(), file.getName());
			try {
				processFile(file, StudioApp.openDocument(file.getAbsolutePath(), this), params);
				nSucceeded++;
			} catch (Throwable t) {
				nFailed++;
				failures.put(file.getName(), t);
			}
		}
		showResults(failures, nFailed, nSucceeded);
		processingFinished();
	}

	/**
	 * With mirrored output (folder structure kept below the destination), the folder all files
	 * share, which is cut from each file's folder; else null.
	 */
	protected String getPathToRemove(boolean hasOutputFolder, Vector<File> files) {
		if (!hasOutputFolder || !listPanel.getPreserveStructureCheck().isSelected() || files.isEmpty()) {
			return null;
		}
		String common = files.get(0).getAbsoluteFile().getParent();
		for (File f : files) {
			String parent = f.getAbsoluteFile().getParent();
			while (!(parent + File.separator).startsWith(common + File.separator)) {
				common = new File(common).getParent();
				if (common == null) {
					return null;
				}
			}
		}
		return common;
	}

	/**
	 * Tells how many files were done, and lists the files that failed with their errors.
	 */
	protected void showResults(Map<String, Throwable> failures, int nFailed, int nSucceeded) {
		String message = LabelBundle.lookup.getString("BatchDone") + " " + nSucceeded + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ LabelBundle.lookup.getString("BatchFailed") + " " + nFailed; //$NON-NLS-1$ //$NON-NLS-2$
		if (nFailed == 0) {
			MessageDialog.showMessage(listPanel, message);
		} else {
			StringBuilder details = new StringBuilder();
			for (Map.Entry<String, Throwable> entry : failures.entrySet()) {
				details.append(entry.getKey()).append(": ").append(entry.getValue().getMessage()).append('\n'); //$NON-NLS-1$
			}
			MessageDialog.showWarningWithDetails(listPanel, message, details.toString());
		}
	}

	/**
	 * Runs after the last file: counts the run.
	 */
	protected void processingFinished() {
		recordUsage();
	}

	/**
	 * Counts a run in the usage statistics.
	 */
	protected void recordUsage() {
	}

	/**
	 * Keeps the destination folder of a run for the next one.
	 */
	protected void saveOutputFolder(String strOutputFolder) {
	}

	/**
	 * The destination folder of the last run, or null.
	 */
	protected String loadOutputFolder() {
		return null;
	}

	/**
	 * No password is known ahead: protected files fail and are reported.
	 */
	@Override
	public String[] getPasswords() {
		return null;
	}

	public ListEditorPanel getListPanel() {
		return listPanel;
	}

	public DocumentActions getHost() {
		return host;
	}
}
