package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the batch tasks: shows the task's options panel (an ExportDialog with the file list and
 * the destination), then opens each chosen PDF, hands it to processFile and writes the result to
 * the destination. Subclasses give the panel (createPanel) and the work done on each file.
 */
public abstract class BatchExportDialog implements ActionListener, IPassword {

	private static final String START_COMMAND = "BatchStart"; //$NON-NLS-1$
	private static final String CLOSE_COMMAND = "BatchClose"; //$NON-NLS-1$
	private static final String BROWSE_COMMAND = "BatchBrowse"; //$NON-NLS-1$

	private DocumentActions context;
	private ExportDialog exportPanel;
	protected AppSettings settings;

	/**
	 * Builds the task's options panel.
	 */
	public abstract ExportDialog createPanel(DocumentActions documentActions);

	/**
	 * The work done on one opened file. parameters holds "outFile", the file the result is written to.
	 */
	protected abstract void processFile(File file, PdfDocumentReader doc, Hashtable<String, Object> parameters) throws PDFException, IOException, OfficeException;

	public void start(DocumentActions documentActions) {
		context = documentActions;
		settings = documentActions.getDocumentOptions();
		exportPanel = createPanel(documentActions);

		Window parent = documentActions.getSettingsStore().getMainFrame();
		initControls(parent);
		onStart();
		showDialog(parent);
	}

	/**
	 * Wires the panel's buttons and fills the destination with the folder of the last run.
	 */
	protected void initControls(Window parent) {
		exportPanel.getStartButton().setActionCommand(START_COMMAND);
		exportPanel.getStartButton().addActionListener(this);
		exportPanel.getCancelButton().setActionCommand(CLOSE_COMMAND);
		exportPanel.getCancelButton().addActionListener(this);
		exportPanel.getBrowseButton().setActionCommand(BROWSE_COMMAND);
		exportPanel.getBrowseButton().addActionListener(this);

		String lastFolder = loadOutputDir();
		if (lastFolder != null && lastFolder.length() > 0) {
			exportPanel.getDestinationFolderField().setText(lastFolder);
			exportPanel.getDestinationFolderRadio().setSelected(true);
		} else {
			exportPanel.getUseSourceFolderRadio().setSelected(true);
		}
	}

	protected void showDialog(Window parent) {
		exportPanel.setLocationRelativeTo(parent);
		exportPanel.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (START_COMMAND.equals(e.getActionCommand())) {
			if (validateInput()) {
				checkOutputFiles();
				runInBackground();
			}
		} else if (CLOSE_COMMAND.equals(e.getActionCommand())) {
			exportPanel.dispose();
		} else if (BROWSE_COMMAND.equals(e.getActionCommand())) {
			File folder = DirectoryPicker.chooseDirectory(exportPanel.getDestinationFolderField().getText(), exportPanel);
			if (folder != null) {
				exportPanel.getDestinationFolderField().setText(folder.getAbsolutePath());
				exportPanel.getDestinationFolderRadio().setSelected(true);
			}
		}
	}

	private void runInBackground() {
		final Vector<File> files = new Vector<File>(exportPanel.getFolderChooser().getFiles());
		final File destination = getDestinationFolder();
		final boolean overwrite = exportPanel.getOverwriteCheck().isSelected();
		if (destination != null) {
			saveOutputDir(destination.getAbsolutePath());
		}

		final ProgressDialog progress = ProgressDialog.create(exportPanel, exportPanel.getTitle());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runBatch(progress, files, destination, overwrite);
					afterRun();
					incrementCounter();
				} finally {
					progress.finish();
				}
			}
		}, "Batch").start(); //$NON-NLS-1$
	}

	/**
	 * The chosen destination folder, or null when the results go beside their source files.
	 */
	private File getDestinationFolder() {
		if (exportPanel.getDestinationFolderRadio().isSelected()) {
			return new File(exportPanel.getDestinationFolderField().getText().trim());
		}
		return null;
	}

	/**
	 * Checks that there are files to process and, for a destination folder, that one is given.
	 */
	protected boolean validateInput() {
		if (exportPanel.getFolderChooser().getFiles().isEmpty()) {
			MessageDialog.showWarning(exportPanel, LabelBundle.lookup.getString("NoFilesSelected")); //$NON-NLS-1$
			return false;
		}
		if (exportPanel.getDestinationFolderRadio().isSelected() && exportPanel.getDestinationFolderField().getText().trim().length() == 0) {
			MessageDialog.showWarning(exportPanel, LabelBundle.lookup.getString("NoDestinationFolder")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Makes the destination folder when it does not exist yet.
	 */
	protected void checkOutputFiles() {
		File destination = getDestinationFolder();
		if (destination != null && !destination.exists()) {
			destination.mkdirs();
		}
	}

	/**
	 * Opens each file, runs processFile on it and saves it to its output file. A file that fails
	 * is logged and reported at the end; the others go on.
	 */
	protected void runBatch(ProgressDialog progressDialog, Vector<File> sources, File destinationFolder, boolean overwrite) {
		int nSucceeded = 0, nFailed = 0;
		Hashtable<String, Throwable> failures = new Hashtable<String, Throwable>();
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		String pageOutputFolder = resolveOutputFolder(destinationFolder != null, sources);

		for (int i = 0; i < sources.size() && progressDialog.isRunning(); i++) {
			File srcFile = sources.get(i);
			progressDialog.setProgress((i + 1) * 100 / sources.size(), FileUtils.abbreviatePath(srcFile.getName(), 28));
			File tempFile = null;
			try {
				PdfDocumentReader doc = ViewerController.loadDocument(srcFile.getAbsolutePath(), this);
				File outFile = createOutputFile(destinationFolder, pageOutputFolder, srcFile, i, overwrite, ".pdf"); //$NON-NLS-1$
				parameters.put("outFile", outFile); //$NON-NLS-1$
				processFile(srcFile, doc, parameters);

				// The source is still open, so the result goes to a temp file beside the output first.
				tempFile = File.createTempFile("pdf", null, outFile.getAbsoluteFile().getParentFile()); //$NON-NLS-1$
				doc.saveToFile(tempFile.getAbsolutePath());
				if (outFile.exists() && !outFile.delete()) {
					throw new PDFException("Error deleting original file."); //$NON-NLS-1$
				}
				if (!tempFile.renameTo(outFile)) {
					throw new PDFException("Error renaming temp file at " + tempFile.getAbsolutePath()); //$NON-NLS-1$
				}
				tempFile = null;
				nSucceeded++;
			} catch (Throwable t) {
				if (tempFile != null) {
					tempFile.delete();
				}
				Logger.log(t);
				AppLog.logError(t, srcFile.getName());
				nFailed++;
				failures.put(srcFile.getName(), t);
			}
		}

		showResults(failures, nFailed, nSucceeded);
	}

	/**
	 * The folder all sources share, when the folder structure is kept under the destination;
	 * else null.
	 */
	protected String resolveOutputFolder(boolean hasDestination, Vector<File> sources) {
		if (!hasDestination || !exportPanel.getPreserveStructureCheck().isSelected() || sources.isEmpty()) {
			return null;
		}
		String common = sources.get(0).getAbsoluteFile().getParent();
		for (File f : sources) {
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
	 * The output file of a source: in the destination folder (below the shared folder when the
	 * structure is kept) or beside the source, named after the source or the name pattern.
	 * Without overwrite, a taken name gets a counter: name_1, name_2, ...
	 */
	protected File createOutputFile(File destinationFolder, String commonFolder, File source, int index, boolean overwrite, String extension) {
		File folder;
		if (destinationFolder == null) {
			folder = source.getAbsoluteFile().getParentFile();
		} else if (commonFolder == null) {
			folder = destinationFolder;
		} else {
			folder = new File(destinationFolder, source.getAbsoluteFile().getParent().substring(commonFolder.length()));
		}
		folder.mkdirs();

		String name = FileDialogUtils.getBaseName(source, false);
		String pattern = exportPanel.getFileNamePatternField().getText().trim();
		if (exportPanel.getNewFileNameRadio().isSelected() && pattern.length() > 0) {
			name = pattern.replace("<FileName>", name).replace("<Counter>", String.valueOf(index + 1)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		File out = new File(folder, name + extension);
		for (int n = 1; !overwrite && out.exists(); n++) {
			out = new File(folder, name + "_" + n + extension); //$NON-NLS-1$
		}
		return out;
	}

	/**
	 * Tells how many files were done, and lists the files that failed with their errors.
	 */
	protected void showResults(Map<String, ? extends Object> failures, int nFailed, int nSucceeded) {
		String message = LabelBundle.lookup.getString("BatchDone") + " " + nSucceeded + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ LabelBundle.lookup.getString("BatchFailed") + " " + nFailed; //$NON-NLS-1$ //$NON-NLS-2$
		if (nFailed == 0) {
			MessageDialog.showMessage(exportPanel, message);
		} else {
			StringBuilder details = new StringBuilder();
			for (Map.Entry<String, ? extends Object> entry : failures.entrySet()) {
				Object reason = entry.getValue();
				details.append(entry.getKey()).append(": ") //$NON-NLS-1$
						.append(reason instanceof Throwable ? ((Throwable) reason).getMessage() : reason).append('\n');
			}
			MessageDialog.showWarningWithDetails(exportPanel, message, details.toString());
		}
	}

	/**
	 * Runs once the panel is built, before it is shown.
	 */
	protected void onStart() {
	}

	/**
	 * Runs after the last file.
	 */
	protected void afterRun() {
	}

	/**
	 * Counts a run in the usage statistics.
	 */
	protected void incrementCounter() {
	}

	/**
	 * Keeps the destination folder of a run for the next one.
	 */
	protected void saveOutputDir(String outputDirectory) {
	}

	/**
	 * The destination folder of the last run, or null.
	 */
	protected String loadOutputDir() {
		return null;
	}

	/**
	 * No password is known ahead: protected files fail and are reported.
	 */
	@Override
	public String[] getPasswords() {
		return null;
	}

	public ExportDialog getExportPanel() {
		return exportPanel;
	}

	public DocumentActions getContext() {
		return context;
	}
}
