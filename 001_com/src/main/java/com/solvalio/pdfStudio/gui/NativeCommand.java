package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Batch native conversion: converts the Office files the user picks to PDF files of the same name
 * in the output folder through FileConverter.
 */
public class NativeCommand extends BatchDocumentTask {

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("FromOffice"); //$NON-NLS-1$
	}

	@Override
	protected FileNameExtensionFilter getFileFilter() {
		return new FileNameExtensionFilter("Office", "doc", "docx", "xls", "xlsx", "ppt", "pptx"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Override
	protected PdfDocumentReader open(File file) throws PDFException, IOException {
		return FileConverter.convertOfficeToPdf(file);
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) {
		// open has converted the file already.
	}

	@Override
	protected void write(PdfDocumentReader doc, File source, File folder) throws PDFException, IOException {
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		super.write(doc, new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".pdf"), folder); //$NON-NLS-1$
	}
}
