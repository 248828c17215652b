package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Base of the batch tasks of the Batch menu that change PDF files: the user picks the files and
 * an output folder, each file is opened, changed by processDocument and written under its own
 * name to that folder. Files that fail are listed at the end, the others are still written.
 */
public abstract class BatchDocumentTask {

	/**
	 * Runs the task with the editor window as the parent of its dialogs.
	 */
	public void start(DocumentActions docActions) {
		run(docActions.getAppSettings());
	}

	protected void run(Component parent) {
		String title = LabelBundle.lookup.getString("Batch") + " - " + getTitle(); //$NON-NLS-1$ //$NON-NLS-2$

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(title);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileFilter(getFileFilter());
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFiles().length == 0) {
			return;
		}
		File[] files = fileChooser.getSelectedFiles();

		if (!askOptions(parent, title)) {
			return;
		}

		JFileChooser folderChooser = new JFileChooser(files[0].getParentFile());
		folderChooser.setDialogTitle(title);
		folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (folderChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File folder = folderChooser.getSelectedFile();

		Cursor oldCursor = parent.getCursor();
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		StringBuilder errors = new StringBuilder();
		try {
			for (File file : files) {
				try {
					PdfDocumentReader doc = open(file);
					processDocument(doc);
					write(doc, file, folder);
				} catch (Exception e) {
					Logger.log(e);
					errors.append('\n').append(file.getName()).append(": ").append(e.getMessage()); //$NON-NLS-1$
				}
			}
		} finally {
			parent.setCursor(oldCursor);
		}

		if (errors.length() > 0) {
			JOptionPane.showMessageDialog(parent, Localizer.bundle.getString("Error") + ':' + errors, title, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		} else {
			JOptionPane.showMessageDialog(parent, Localizer.bundle.getString("Done"), title, JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Asks the options of the task after the files are picked; false cancels the task.
	 */
	protected boolean askOptions(Component parent, String title) {
		return true;
	}

	protected FileNameExtensionFilter getFileFilter() {
		return new FileNameExtensionFilter("PDF", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Opens a picked file; encrypted files fail, as no password is asked.
	 */
	protected PdfDocumentReader open(File file) throws PDFException, IOException {
		return new PdfDocumentReader(file.getAbsolutePath(), null);
	}

	/**
	 * Writes the changed document under the name of its source file to the folder. The whole file
	 * is written to memory first, so the output may replace its own source file.
	 */
	protected void write(PdfDocumentReader doc, File source, File folder) throws PDFException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		Files.write(new File(folder, source.getName()).toPath(), out.toByteArray());
	}

	protected abstract String getTitle();

	protected abstract void processDocument(PdfDocumentReader doc) throws Exception;
}
