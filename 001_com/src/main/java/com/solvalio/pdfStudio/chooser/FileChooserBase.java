package com.solvalio.pdfStudio.chooser;

import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.ui2.FileListPanel;

import java.awt.Component;
import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file list whose add dialogs start in a folder the subclass keeps in the settings: the kept
 * folder when the settings say so, else the given start folder. The folder of the files added
 * last is kept for the next time.
 */
public abstract class FileChooserBase extends FileListPanel {

	/**
	 * @param defaultFilter the filter the add dialog starts with; put first among the filters
	 */
	public FileChooserBase(Component parent, AppSettings appSettings, FileFilter[] filters, FileFilter defaultFilter, boolean open, String startFolder) {
		super(parent, appSettings, null, withDefaultFirst(filters, defaultFilter), open, startFolder);
		String saved = isDirectorySaved() ? getSavedDirectory() : null;
		if (saved != null && saved.length() > 0) {
			setStartFolder(saved);
		}
	}

	private static FileFilter[] withDefaultFirst(FileFilter[] filters, FileFilter defaultFilter) {
		if (defaultFilter == null || filters == null) {
			return filters;
		}
		Vector<FileFilter> ordered = new Vector<FileFilter>();
		ordered.add(defaultFilter);
		for (FileFilter filter : filters) {
			if (filter != defaultFilter) {
				ordered.add(filter);
			}
		}
		return ordered.toArray(new FileFilter[ordered.size()]);
	}

	@Override
	protected void addFiles() {
		int before = getFiles().size();
		super.addFiles();
		Vector<File> files = getFiles();
		if (files.size() > before) {
			String folder = files.lastElement().getAbsoluteFile().getParent();
			setSavedDirectory(folder);
			setStartFolder(folder);
		}
	}

	/**
	 * Whether the add dialogs start in the kept folder.
	 */
	public abstract boolean isDirectorySaved();

	/**
	 * The kept folder.
	 */
	public abstract String getSavedDirectory();

	public abstract void setDirectorySaved(boolean flag);

	public abstract void setSavedDirectory(String path);
}
