package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Batch Convert: makes a PDF file of each image file the user picks, one page the size of the
 * image, under the image's name in the output folder.
 */
public class FlattenDialog2 extends BatchDocumentTask {

	public void showDialog(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("BatchConvert"); //$NON-NLS-1$
	}

	@Override
	protected FileNameExtensionFilter getFileFilter() {
		return new FileNameExtensionFilter("Images", "jpg", "jpeg", "png", "gif", "tif", "tiff", "bmp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	@Override
	protected PdfDocumentReader open(File file) throws PDFException, IOException {
		PdfDocumentReader doc = EditionUtil.createBlankDocument();
		doc.importImageFile(file.getAbsolutePath());
		return doc;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) {
		// open has made the document already.
	}

	@Override
	protected void write(PdfDocumentReader doc, File source, File folder) throws PDFException, IOException {
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		super.write(doc, new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".pdf"), folder); //$NON-NLS-1$
	}
}
