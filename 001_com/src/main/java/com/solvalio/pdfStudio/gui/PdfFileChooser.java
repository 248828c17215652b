/*
 * Keeps the chooser's remembered folder in the import settings of the application preferences. The
 * "save directory" flag maps to the image-import default-directory flag and the folder to the last
 * import source, so this chooser shares that memory with any other user of those settings.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Component;

import javax.swing.filechooser.FileFilter;

import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.chooser.FileChooserBase;

public class PdfFileChooser extends FileChooserBase {

	public PdfFileChooser(Component parent, AppSettings appSettings, FileFilter[] filters, FileFilter defaultFilter, boolean open, String startFolder) {
		super(parent, appSettings, filters, defaultFilter, open, startFolder);
	}

	@Override
	public boolean isDirectorySaved() {
		return appSettings.isImportImageDefaultDirectory();
	}

	@Override
	public String getSavedDirectory() {
		return appSettings.getLastImportSource();
	}

	@Override
	public void setDirectorySaved(boolean flag) {
		appSettings.setImportImageDefaultDirectory(flag);
	}

	@Override
	public void setSavedDirectory(String path) {
		appSettings.setLastImportSource(path);
	}
}
