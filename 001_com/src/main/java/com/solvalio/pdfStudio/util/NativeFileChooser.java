/*
 * Shows native JFileDialogs for picking one file or several. Each public method wraps the caller's
 * extensions or FileFilter array in a FilterSpec. createDialog sets the last directory, selection
 * mode and suggested name, then applies that spec, then sets the dialog type and title. The
 * single-file path registers the owning frame's DialogState, maps the chosen filter back to the
 * caller's array to remember it and adjust the extension, and loops while an overwrite is not
 * confirmed. On any Throwable, both paths close the native interface and rethrow.
 */
package com.solvalio.pdfStudio.util;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JFileDialog;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.DialogState;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileChooserService;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class NativeFileChooser implements FileChooserService {
	/**
	 * A strategy that installs extension filters on a dialog before it is shown.
	 */
	private interface FilterSpec {
		void applyTo(JFileDialog fileDialog);
	}

	/**
	 * Filters given as FileFilter objects, plus the one to preselect; resolveSelection also reads
	 * the filters array directly to map the chosen index back.
	 */
	private static class FileFilterSpec implements FilterSpec {
		private FileFilter[] filters;
		private FileFilter filter;

		public FileFilterSpec(FileFilter[] filters, FileFilter filter) {
			this.filters = filters;
			this.filter = filter;
		}

		/**
		 * Maps a dialog filter index to the caller's filters array, or -1 when it has no entry there.
		 */
		private int filterIndexOf(int dialogIndex) {
			// When there are no patterns, the dialog shows FILTER_PATTERNS instead, and their
			// indices have no counterpart in the caller's array.
			if (filters == null || DocumentImporter.getExtensionPatterns(filters) == null) {
				return -1;
			}
			// With a shifted array, dialog index 2 maps to caller index 1, and dialog index 0
			// becomes -1, which callers treat as having no entry.
			if (isShiftedInDialog()) {
				dialogIndex--;
			}
			return dialogIndex;
		}

		/**
		 * Array equals compares references, so only these exact shared arrays sit one place further
		 * down in the dialog than in the caller's filters array.
		 */
		private boolean isShiftedInDialog() {
			return filters.equals(DocumentImporter.allFilters) || filters.equals(DocumentImporter.allFiltersWithAll);
		}

		@Override
		public void applyTo(JFileDialog fd) {
			if (filters != null) {
				// Linear search for the default filter that stops at the first equal entry. For
				// filters [A, B, C] with default B, index ends at 1; with no match it ends at
				// filters.length.
				boolean e = true;
				int index = 0;
				while (e && index < filters.length) {
					e = !filters[index].equals(filter);
					index += e ? 1 : 0;
				}

				// Applies the same shift as filterIndexOf, so the dialog preselects the same
				// entry: B at caller index 1 becomes dialog index 2.
				if (isShiftedInDialog()) {
					index++;
				}

				if (DocumentImporter.getExtensionPatterns(filters) != null) {
					fd.setExtensionFilters(DocumentImporter.getExtensionPatterns(filters), DocumentImporter.getFilterDescriptions(filters), index);
				} else {
					// The fallback lists preselect their first entry, whatever default the caller
					// gave.
					fd.setExtensionFilters(FILTER_PATTERNS, FILTER_DESCRIPTIONS, 0);
				}
			}
		}
	}

	/**
	 * Bare extensions such as "pdf" become patterns such as "*.pdf". Each pattern also serves as
	 * its own description, and the first one is preselected.
	 */
	private static class ExtensionSpec implements FilterSpec {
		private String[] extensions;

		public ExtensionSpec(String[] extensions) {
			this.extensions = extensions;
		}

		@Override
		public void applyTo(JFileDialog fd) {
			if (extensions != null) {
				String[] extPat = new String[extensions.length];
				for (int i = 0; i < extensions.length; i++) {
					extPat[i] = "*." + extensions[i];
				}

				fd.setExtensionFilters(extPat, extPat, 0);
			}
		}
	}

	private final AppPreferences preferences;

	public NativeFileChooser(AppPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * The fallback patterns, used when the caller's filters yield no patterns; FILTER_DESCRIPTIONS
	 * lists the labels in the same order.
	 */
	private static String[] FILTER_PATTERNS = new String[] {
			"*.pdf",
			"*.jpg;*.png;*.gif",
			"*.txt;*.doc" };
	
	private static String[] FILTER_DESCRIPTIONS = new String[] {
			"PDF Files (*.pdf)",
			"Images (*.jpg, *.png, *.gif)",
			"Text document (*.txt, *.doc)" };

	@Override
	public File chooseFileWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions, String defaultExtension) throws Throwable {
		return showSingleDialog(parent, name, openSelected, dialogType, new ExtensionSpec(extensions), defaultExtension);
	}

	@Override
	public File chooseFileWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter, String defaultExtension) throws Throwable {
		return showSingleDialog(parent, name, openSelected, dialogType, new FileFilterSpec(filters, defaultFilter), defaultExtension);
	}

	@Override
	public File[] chooseFilesWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions) throws Throwable {
		return showMultiDialog(parent, name, openSelected, dialogType, new ExtensionSpec(extensions));
	}

	@Override
	public File[] chooseFilesWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter) throws Throwable {
		return showMultiDialog(parent, name, openSelected, dialogType, new FileFilterSpec(filters, defaultFilter));
	}

	@Override
	public boolean isNativeDialogEnabled() {
		return preferences.isUseNativeDialogs();
	}
	
	private File showSingleDialog(Component parent, String name, boolean openSelected, int dialogType, FilterSpec filterSpec, String defaultExtension) throws Throwable {
		File selectedFile;
		try {
			// The native interface is opened on first use and left open after a successful dialog;
			// only the failure path closes it.
			if (!NativeInterface.isOpen()) {
				NativeInterface.open();
			}
			// When the frame is showing, the parent's DialogState becomes the frame's active
			// dialog and the frame becomes the parent; the active dialog is cleared again once a
			// selection is resolved.
			Frame frame = ColorUtil.windowOf(parent);
			boolean visible = frame.isShowing();
			if (visible) {
				DialogState ds = ComponentUtils.getDialogState(parent);
				ComponentUtils.setActiveDialog(frame, ds);
				parent = frame;
			}

			JFileDialog fileDialog = createDialog(name, openSelected, dialogType, filterSpec, JFileDialog.SelectionMode.SINGLE_SELECTION);
			selectedFile = resolveSelection(parent, fileDialog, filterSpec, defaultExtension, dialogType, frame);
			if (frame.isShowing()) {
				ComponentUtils.setActiveDialog(frame, null);
			}
		} catch (Throwable ex) {
			NativeInterface.close();
			throw ex;
		}

		return selectedFile;
	}

	/**
	 * Filters are applied after configureDialog and before applyDialogType, which sets the title
	 * and type last.
	 */
	private JFileDialog createDialog(String name, boolean openSelected, int dialogType, FilterSpec filterSpec, JFileDialog.SelectionMode selectionMode) {
		JFileDialog fileDialog = null;
		fileDialog = new JFileDialog();
		configureDialog(fileDialog, name, openSelected, selectionMode);
		filterSpec.applyTo(fileDialog);
		applyDialogType(fileDialog, dialogType);
		return fileDialog;
	}

	private File[] showMultiDialog(Component parent, String name, boolean openSelected, int dialogType, FilterSpec filterSpec) throws Throwable {
		File[] selectedFiles;
		try {
			if (!NativeInterface.isOpen()) {
				NativeInterface.open();
			}
			Frame frame = ColorUtil.windowOf(parent);
			boolean visible = frame.isShowing();
			// Unlike the single-file path, this one registers no DialogState and never asks to
			// confirm an overwrite.
			if (visible) {
				parent = frame;
			}

			JFileDialog fileDialog = createDialog(name, openSelected, dialogType, filterSpec, JFileDialog.SelectionMode.MULTIPLE_SELECTION);

			selectedFiles = collectSelectedFiles(parent, fileDialog, dialogType, frame);
		} catch (Throwable ex) {
			NativeInterface.close();
			throw ex;
		}

		return selectedFiles;
	}

	private void configureDialog(JFileDialog fileDialog, String name, boolean openSelected, JFileDialog.SelectionMode selectionMode) {
		// The dialog starts in the last remembered directory. Only the base name of the given path
		// is suggested, and only when openSelected is true.
		if (FileDialogUtils.getLastDirectory() != null) {
			fileDialog.setParentDirectory(FileDialogUtils.getLastDirectory().getAbsolutePath());
		}
		fileDialog.setSelectionMode(selectionMode);

		if (name != null) {
			File file = new File(name);
			name = file.getName();
			if (openSelected) {
				fileDialog.setSelectedFileName(name);
			}
		}
	}

	/**
	 * Any dialogType other than these three leaves the dialog's own type and title unchanged.
	 */
	private void applyDialogType(JFileDialog fileDialog, int dialogType) {
		if (dialogType == FileDialogUtils.OPEN_TYPE) {
			fileDialog.setDialogType(JFileDialog.DialogType.OPEN_DIALOG_TYPE);
			fileDialog.setTitle(Localizer.AnnotationStrings.getString("Open"));
		} else if (dialogType == FileDialogUtils.SAVE_TYPE) {
			fileDialog.setDialogType(JFileDialog.DialogType.SAVE_DIALOG_TYPE);
			fileDialog.setTitle(Localizer.AnnotationStrings.getString("Save"));
		} else if (dialogType == FileDialogUtils.CHOOSE_TYPE) {
			fileDialog.setDialogType(JFileDialog.DialogType.OPEN_DIALOG_TYPE);
			fileDialog.setTitle(Localizer.AnnotationStrings.getString("Choose"));
		}
	}

	/**
	 * Resolves the file for the single-file path. With no DialogState, or a locked one, the native
	 * dialog is shown and the name is post-processed. Otherwise the dialog is not shown: its
	 * selected name is joined with the state's directory, or with the dialog's directory when the
	 * state's is blank.
	 */
	private File resolveSelection(Component parent, JFileDialog fileDialog, FilterSpec filterSpec, String defaultExtension, int dialogType, Frame frame) {
		File selectedFile = null;
		DialogState dialogState = ComponentUtils.getDialogState(parent);
		boolean retry = true;
		while (retry) {
			if (dialogState == null || dialogState.isLocked()) {
				fileDialog.show(parent);
				String fileName = fileDialog.getSelectedFileName();
				// Filter handling applies only when the preferences are an AppSettings and the
				// dialog reports a chosen filter.
				if (preferences instanceof AppSettings) {
					int filterIndex = fileDialog.getSelectedExtensionFilterIndex();
					if (filterIndex != -1) {
						if (filterSpec instanceof FileFilterSpec) {
							FileFilter[] filters = ((FileFilterSpec)filterSpec).filters;
							// The selected index is mapped back to the caller's filters array.
							filterIndex = ((FileFilterSpec)filterSpec).filterIndexOf(filterIndex);
							if (filterIndex != -1) {
								FileDialogUtils.rememberFilter(filters[filterIndex]);
							}

							// On save, the name's extension is forced to the chosen filter's
							// extension. For a filter extension "pdf", "report" and "report.txt"
							// both become "report.pdf", while "report.PDF" is kept because the
							// comparison ignores case.
							if (filterIndex != -1 && Platform.shouldAppendExtension() && dialogType == FileDialogUtils.SAVE_TYPE && filters[filterIndex] instanceof ExtensionFileFilter && !ColorUtil.isBlank(fileName)) {
								String ext = ColorUtil.getExtension(fileName);
								String fileExt = ((ExtensionFileFilter)filters[filterIndex]).getExtension();
								if (ColorUtil.isBlank(ext)) {
									fileName = fileName + "." + fileExt;
								} else if (!ColorUtil.equalsIgnoreCase(ext, fileExt)) {
									fileName = ColorUtil.removeExtension(fileName) + "." + fileExt;
								}
							}
						} else if (filterSpec instanceof ExtensionSpec) {
							String[] exts = ((ExtensionSpec)filterSpec).extensions;

							if (Platform.shouldAppendExtension() && dialogType == FileDialogUtils.SAVE_TYPE && !ColorUtil.isBlank(fileName)) {
								String ext = ColorUtil.getExtension(fileName);
								// Each extension is its own filter entry, so the dialog index is
								// used directly as an index into extensions.
								String fileExt = exts[filterIndex];
								if (ColorUtil.isBlank(ext)) {
									fileName = fileName + "." + fileExt;
								} else if (!ColorUtil.equalsIgnoreCase(ext, fileExt)) {
									fileName = ColorUtil.removeExtension(fileName) + "." + fileExt;
								}
							}
						}
					}
				}

				// A blank name means no file was chosen: null is returned without the overwrite
				// check or rememberFile.
				if (ColorUtil.isBlank(fileName)) {
					return null;
				}

				// The default extension is added only for saves and only when
				// FileNameUtils.needsExtension says the name lacks it.
				if (dialogType == FileDialogUtils.SAVE_TYPE && !ColorUtil.isBlank(defaultExtension)
						&& FileNameUtils.needsExtension(fileName, defaultExtension)) {
					fileName = fileName + "." + defaultExtension;
				}

				selectedFile = new File(fileDialog.getParentDirectory(), fileName);
			} else {
				String fileName = fileDialog.getSelectedFileName();
				String directory = ColorUtil.isBlank(dialogState.getDirectory()) ? fileDialog.getParentDirectory() : dialogState.getDirectory();
				selectedFile = new File(directory, fileName);
			}

			// An existing file on save is confirmed first. A result of 0 ends the loop; any other
			// result marks the DialogState for retry and loops again.
			int ret = 0;
			if (dialogType == FileDialogUtils.SAVE_TYPE && selectedFile != null && selectedFile.exists()) {
				ret = FileDialogUtils.confirmOverwrite(frame, selectedFile);
			}

			if (ret == 0) {
				retry = false;
			} else {
				if (dialogState != null) {
					dialogState.setRetry(true);
				}
			}
		}

		// Records the resolved file so later dialogs can start from it.
		FileDialogUtils.rememberFile(selectedFile);

		return selectedFile;
	}

	/**
	 * Shows the dialog once and returns one slot per selected name; the loop fills each slot whose
	 * name is not blank.
	 */
	private File[] collectSelectedFiles(Component parent, JFileDialog fileDialog, int dialogType, Frame frame) {
		fileDialog.show(parent);

		String[] fileNames = fileDialog.getSelectedFileNames();
		File[] selectedFiles = new File[fileNames.length];
		for (int i = 0; i < selectedFiles.length; ++i) {
			String fileName = fileNames[i];
			// Blank names leave null entries in the returned array, so callers must skip them.
			if (!ColorUtil.isBlank(fileName)) {
				File file = new File(fileDialog.getParentDirectory() + System.getProperty("file.separator") + fileName);
				FileDialogUtils.rememberFile(file);
				selectedFiles[i] = file;
			}
		}
		return selectedFiles;
	}
}
