package com.solvalio.pdf.support;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The "All Files" choice of the file choosers: accepts every file and folder.
 */
public class AllFilesFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return true;
	}

	@Override
	public String getDescription() {
		return LabelBundle.PropertyStrings.getString("AllFiles"); //$NON-NLS-1$
	}
}
