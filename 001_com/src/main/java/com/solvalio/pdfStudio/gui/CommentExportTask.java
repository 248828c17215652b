package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Base of the batch comment export: its panel (a CommentExportOptionsPanel) offers the export
 * formats and whether all files' comments go to one output file or each file gets its own.
 */
public abstract class CommentExportTask extends BatchExportDialog {

	/**
	 * The format of the plain text report of the comments.
	 */
	protected static final String reportFormat = LabelBundle.lookup.getString("Report"); //$NON-NLS-1$

	/**
	 * The editor's settings, where the last output folder is kept.
	 */
	protected AppSettings preferences;

	/**
	 * The formats the export offers, in the order shown.
	 */
	public abstract Vector<String> getFormats();

	@Override
	protected void initControls(Window parent) {
		preferences = settings;
		CommentExportOptionsPanel panel = (CommentExportOptionsPanel) getExportPanel();
		panel.getExportCombo().setModel(new DefaultComboBoxModel<String>(getFormats()));
		panel.getSeparateFilesRadio().setSelected(true);
		super.initControls(parent);
	}

	/**
	 * True when the comments of all files go to one output file.
	 */
	protected boolean isSingleOutput() {
		return ((CommentExportOptionsPanel) getExportPanel()).getSingleFileRadio().isSelected();
	}

	/**
	 * The file extension of a format, with its dot: ".fdf", ".xml", ".csv", and ".txt" for the
	 * report.
	 */
	protected String getExtension(String format) {
		return format == reportFormat ? ".txt" : "." + format.toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The path of the one output file of all files' comments: in the destination folder, or beside
	 * the first file; named as given, else "Comments". Without overwrite, a taken name gets a
	 * counter: name_1, name_2, ...
	 */
	protected String getSingleOutputPath(File destinationFolder, String name, String extension, boolean overwrite) {
		File folder = destinationFolder;
		if (folder == null) {
			Vector<File> files = getExportPanel().getFolderChooser().getFiles();
			folder = files.isEmpty() ? new File(".") : files.get(0).getAbsoluteFile().getParentFile(); //$NON-NLS-1$
		}
		folder.mkdirs();
		String baseName = name == null || name.trim().length() == 0 ? "Comments" : name.trim(); //$NON-NLS-1$
		File out = new File(folder, baseName + extension);
		for (int n = 1; !overwrite && out.exists(); n++) {
			out = new File(folder, baseName + "_" + n + extension); //$NON-NLS-1$
		}
		return out.getAbsolutePath();
	}

	/**
	 * The output file of one source, as createOutputFile makes it.
	 */
	protected File getOutputFile(File destinationFolder, String commonFolder, File source, int index, boolean overwrite, String extension) {
		return createOutputFile(destinationFolder, commonFolder, source, index, overwrite, extension);
	}
}
