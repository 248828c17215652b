package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File dialogs that FileDialogUtils uses instead of its own when one is installed with
 * FileDialogUtils.installFileChooser and enabled. Dialog types are FileDialogUtils.OPEN_TYPE,
 * SAVE_TYPE and CHOOSE_TYPE; the methods return null when the user cancels.
 */
public interface FileChooserService {

	File chooseFileWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions,
			String defaultExtension) throws Throwable;

	File chooseFileWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters,
			FileFilter defaultFilter, String defaultExtension) throws Throwable;

	File[] chooseFilesWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions)
			throws Throwable;

	File[] chooseFilesWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters,
			FileFilter defaultFilter) throws Throwable;

	boolean isNativeDialogEnabled();
}
