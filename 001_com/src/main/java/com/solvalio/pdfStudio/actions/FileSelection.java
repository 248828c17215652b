/*
 * Holds the list of files a sequence will process and which add option is the default. The list
 * starts with the CURRENT_OPEN_FILE entry, which resolveCurrentOpenFile swaps for the open
 * document's real file before a run. The same method expands directories into the supported files
 * beneath them. toSettings and fromSettings store either the current-open flag or one File child
 * per entry.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class FileSelection {
	public static final String FILES_TO_PROCESS_KEY = "FilesToProcess";

	private static final String DEFAULT_OPTION_KEY = "DefaultOption"; //$NON-NLS-1$
	private static final String DEFAULT_CURRENT_OPEN_KEY = "DefaultCurrentOpen"; //$NON-NLS-1$
	private static final String FILE_KEY = "File"; //$NON-NLS-1$
	private static final String FILENAME_KEY = "Filename"; //$NON-NLS-1$
	/**
	 * Never a real file on disk; toSettings recognises it by reference and resolveCurrentOpenFile
	 * finds it through indexOf.
	 */
	public static final File CURRENT_OPEN_FILE = new File("Set current open file as default");
	public static final String ADD_FILES = "AddFiles";
	public static final String ADD_FOLDER = "AddFolder";
	public static final String ADD_OPEN_FILES = "AddOpenFiles";

	private ArrayList<File> files = new ArrayList<File>();
	private String defaultOption;

	public FileSelection() {
		files.add(CURRENT_OPEN_FILE);
		defaultOption = ADD_FILES;
	}

	public String getDefaultOption() {
		return defaultOption;
	}

	public void setDefaultOption(String defaultOption) {
		this.defaultOption = defaultOption;
	}

	public ArrayList<File> getFiles() {
		return files;
	}

	public ActionSettings toSettings() {
		ActionSettings filesDict = new ActionSettings(FILES_TO_PROCESS_KEY);
		filesDict.put(DEFAULT_OPTION_KEY, defaultOption);
		// The flag is true only when the list is exactly this one entry, and then no File children
		// are written. For example, [CURRENT_OPEN_FILE, a.pdf] gives false, and both entries are
		// written as absolute paths.
		boolean openCurrent = files.size() == 1 && files.get(0) == CURRENT_OPEN_FILE;
		filesDict.put(DEFAULT_CURRENT_OPEN_KEY, Boolean.toString(openCurrent));

		if (!openCurrent) {
			files.forEach(f -> {
				ActionSettings fileDict = new ActionSettings(FILE_KEY);
				fileDict.put(FILENAME_KEY, f.getAbsolutePath());

				filesDict.addChild(fileDict);
			});
		}

		return filesDict;
	}

	public static void fromSettings(ActionSettings ret, FileSelection filesToProcess) {
		// A missing DefaultOption keeps the current value, and a missing DefaultCurrentOpen counts
		// as false, so the File children are read.
		filesToProcess.defaultOption = ret.getString(DEFAULT_OPTION_KEY, filesToProcess.defaultOption);
		filesToProcess.files.clear();
		
		if (ret.getBoolean(DEFAULT_CURRENT_OPEN_KEY, "true", "false", false)) {
			filesToProcess.files.add(CURRENT_OPEN_FILE);
		} else {
			ret.getChildren().forEach(f -> {
				filesToProcess.files.add(new File(f.get(FILENAME_KEY)));
			});
		}
	}

	public void resolveCurrentOpenFile(DocumentFrame docFrame) {
		// Resolve current open
		int coof = getFiles().indexOf(FileSelection.CURRENT_OPEN_FILE);
		if (coof >= 0) {
			getFiles().remove(coof);

			if (docFrame.getDocument() != null) {
				// Use the current file open
				if (docFrame.getDocument().getPDFSource() instanceof FileSource) {
					getFiles().add(coof, ((FileSource) docFrame.getDocument().getPDFSource()).getFile());
				} else if (MessageDialog.showConfirm(SwingUtilities.windowForComponent(docFrame), LabelBundle.lookup.getString("SaveFileBeforeAddingPrompt"), MessageDialog.OK_CANCEL) == 0) {//$NON-NLS-1$
					if (docFrame.save() && docFrame.getDocument().getPDFSource() instanceof FileSource) {
						getFiles().add(coof, ((FileSource) docFrame.getDocument().getPDFSource()).getFile());
					}
				}
			}
		}

		// Look for folders to add files in.
		for (int i = 0; i < getFiles().size(); i++) {
			File ff = getFiles().get(i);
			if (ff.isDirectory()) {
				getFiles().remove(i);
				ArrayList<File> sub = listPdfFiles(ff);
				getFiles().addAll(i, sub);
				// the loop increment then moves to the entry after the inserted files
				i += sub.size() - 1;
			}
		}
	}

	/**
	 * Recurses depth-first in the order listFiles returns. A null from listFiles (not a directory,
	 * or the listing failed) yields an empty list, and extensions are lower-cased before the
	 * support check.
	 */
	public ArrayList<File> listPdfFiles(File d) {
		File[] children = d.listFiles();
		ArrayList<File> ret = new ArrayList<File>();
		if (children == null) {
			return ret;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				ret.addAll(listPdfFiles(f));
			} else {
				String fn = ColorUtil.getExtension(f.getName());
				if (DocumentImporter.isSupportedExtension(fn.toLowerCase())) {
					ret.add(f);
				}
			}
		}
		return ret;
	}
}
