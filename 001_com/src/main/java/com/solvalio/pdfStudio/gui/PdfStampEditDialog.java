/*
 * Turns the generic stamp file dialog into one for PDF stamps. The superclass gets the single
 * extension "pdf", and the overrides pick the title, wrap a chosen file in a RubberStampAnnotation
 * that keeps its path, and read that path back.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RubberStampAnnotation;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Dialog;
import java.io.File;

/**
 * Creates or edits a stamp that shows the first page of a PDF file.
 */
public class PdfStampEditDialog extends StampFileDialog {

	public PdfStampEditDialog(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex, Dialog owner) {
		super(controller, parentNode, editNode, nodeIndex, owner, new String[] { "pdf" }); //$NON-NLS-1$
	}

	@Override
	protected String getDialogTitle() {
		// A non-null editNode means an existing stamp is being edited.
		return editNode != null ? LabelBundle.lookup.getString("EditPDFStamp") : LabelBundle.lookup.getString("CreatePDFStamp"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected StampAppearance createStamp(String name, File file) {
		RubberStampAnnotation pdfStamp = new RubberStampAnnotation(name);
		// The absolute path keeps the stamp tied to the same file, whatever the working directory
		// is later.
		pdfStamp.setFileName(file.getAbsolutePath());
		return pdfStamp;
	}

	@Override
	protected StampAppearance createPreview(File file) {
		// The preview is named after the file, e.g. "seal.pdf".
		return createStamp(file.getName(), file);
	}

	@Override
	protected String getStampFile(StampAppearance stampAppearance) {
		// Any other appearance type yields null, so callers must allow for a stamp with no file.
		return stampAppearance instanceof RubberStampAnnotation ? ((RubberStampAnnotation) stampAppearance).getFileName() : null;
	}
}
