/*
 * Signs or certifies one signature field of the panel's document. An already signed field is
 * refused, the signing dialog gets the certify flag and any stored digital ID, and the panel then
 * performs the signing into the chosen file or over the source file.
 */
package com.solvalio.eb.signing;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.signing.SigningDialog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.shared.outline.tree.BookmarkTree;

import java.awt.Frame;
import java.io.File;

/**
 * The editor's signing service: asks for the digital ID (and, with the dialog, where the signed
 * document goes), signs or certifies the field with it and saves the document.
 */
public class SignController implements BookmarkTree {

	@Override
	public void sign(Frame owner, NotesViewer panel, SignatureField field, boolean certify, boolean showDialog) {
		try {
			if (field.isSigned()) {
				throw new PDFException(Messages.bundle.getString("Fieldhasalreadybeensigned")); //$NON-NLS-1$
			}
			SigningDialog sm = new SigningDialog();
			sm.setCertify(certify);
			// Only a DocumentFrame with at least one stored digital ID preselects one: the first
			// element of the first entry, taken as a file path.
			if (panel instanceof com.solvalio.notes.DocumentFrame && !((com.solvalio.notes.DocumentFrame) panel).getStudio().settings().getDigitalIds().isEmpty()) {
				sm.setDigitalId(new File(((com.solvalio.notes.DocumentFrame) panel).getStudio().settings().getDigitalIds().get(0)[0]));
			}
			if (!sm.checkPrerequisites(owner)) {
				return;
			}
			File source = FileUtils.getSourceFile(panel.getDocument().getPDFSource());
			SigningInformation signingInfo = sm.getSigningInformation(owner, source, showDialog);
			// A null signing information or a save choice of -1 ends the call without signing and
			// without a message.
			if (signingInfo == null || sm.getSaveChoice() == -1) {
				return;
			}
			panel.performSigning(field, signingInfo, sm.getSaveChoice() == SigningDialog.SAVE_AS ? sm.getSaveFile() : source);
		} catch (PDFException e) {
			// Every PDFException raised above, including the already-signed refusal, ends here as
			// an error dialog.
			MessageDialog.showErrorWithException(owner, com.solvalio.pdfStudio.util.Messages.bundle.getString("SignDocument"), e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
