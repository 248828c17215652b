package com.solvalio.notes.tools;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.util.FileUtils;

import java.awt.geom.Rectangle2D;

/**
 * Places a signature: a drag on a page spans the area of a new signature field, which is then
 * signed. With signing information given, the field is signed with it and the document saved to
 * its own file; without, the viewer asks for the digital ID.
 */
public class SignatureTool extends AreaTool {

	private final SigningInformation signingInfo;

	public SignatureTool(SigningInformation signingInfo) {
		this.signingInfo = signingInfo;
	}

	@Override
	protected void place(int pageIndex, Rectangle2D area) {
		if (!(viewer instanceof NotesViewer)) {
			return;
		}
		NotesViewer notes = (NotesViewer) viewer;
		PdfDocumentReader doc = notes.getDocument();
		try {
			String name = "Signature1"; //$NON-NLS-1$
			if (doc.getForm() instanceof AcroForm) {
				name = ((AcroForm) doc.getForm()).uniqueFieldName(name);
			}
			SignatureField field = doc.addSignatureField(pageIndex, name, area);
			if (signingInfo != null) {
				notes.performSigning(field, signingInfo, FileUtils.getSourceFile(doc.getPDFSource()));
			} else {
				notes.signFieldWithDialog(field, true);
			}
		} catch (PDFException ex) {
			notes.showError(ex.getMessage(), ex);
		}
	}
}
