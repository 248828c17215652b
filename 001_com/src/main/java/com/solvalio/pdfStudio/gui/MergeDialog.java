package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.source.FileSource;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Merges PDF documents, in order, into a new document that opens in the editor. The documents are
 * the open ones given, or else the files the user picks, after the current document when addSource
 * is set. In the "ResultAppend" mode the picked files are appended to the current document instead.
 */
public class MergeDialog {
	private static final String RESULT_APPEND = "ResultAppend"; //$NON-NLS-1$

	private final boolean addSource;
	private final String title;
	private final Vector<PdfDocumentReader> documents;
	private String mode;

	public MergeDialog(boolean addSource, String title, Vector<PdfDocumentReader> documents) {
		this.addSource = addSource;
		this.title = title;
		this.documents = documents;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void showDialog(DocumentActions docActions) {
		PdfDocumentReader current = docActions.getDocument().getPdfDocument();
		boolean append = RESULT_APPEND.equals(mode) && current != null;
		try {
			Vector<PdfDocumentReader> sources = documents;
			if (sources == null || sources.isEmpty()) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle(title);
				chooser.setMultiSelectionEnabled(true);
				chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf")); //$NON-NLS-1$ //$NON-NLS-2$
				if (chooser.showOpenDialog(docActions.getAppSettings()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				sources = new Vector<PdfDocumentReader>();
				if (addSource && !append && current != null) {
					sources.add(current);
				}
				for (File file : chooser.getSelectedFiles()) {
					sources.add(EditionUtil.openDocument(new FileSource(file.getAbsolutePath()), docActions.getAppSettings()));
				}
			}
			if (sources.isEmpty()) {
				return;
			}

			PdfDocumentReader result = append ? current : EditionUtil.createBlankDocument();
			for (PdfDocumentReader source : sources) {
				result.append2(source);
			}
			if (!append) {
				docActions.getSettingsStore().newDocument(docActions.getDocument(), result);
			}
		} catch (Exception e) {
			Logger.log(e);
			JOptionPane.showMessageDialog(docActions.getAppSettings(), Localizer.bundle.getString("Error") + ": " + e.getMessage(), title, //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
