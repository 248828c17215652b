package com.solvalio.pdf.support;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows the file dialogs in place of FileDialogs' own (an SWT file dialog, for example). The
 * arguments are those of the FileDialogs method that hands the call on; each returns the chosen
 * file or files, or null when cancelled.
 */
public interface FileDialogDelegate {

	/**
	 * Whether the delegate can show its dialogs now; when not, FileDialogs shows its own.
	 */
	boolean isEnabled();

	File showFileDialog(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter, String extension);

	File showFileDialogForExtensions(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension);

	File[] showMultiFileDialog(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter);

	File[] showMultiFileDialogForExtensions(Component parent, String path, boolean selectFile, int mode, String[] filters);
}
