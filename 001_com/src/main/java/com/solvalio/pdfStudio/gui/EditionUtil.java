package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * The edition the editor runs as, and the documents it opens and makes in that edition. An
 * unregistered copy runs restricted: it is the evaluation edition, and its paid features answer
 * with the purchase notice.
 */
public class EditionUtil {

	/**
	 * @return true while the copy is unregistered: the licence is taken through registration and
	 *         the features for registered copies are refused.
	 */
	public static boolean usesRegistration() {
		return ViewerController.isRestricted();
	}

	/**
	 * @return true if the copy runs as the evaluation edition.
	 */
	public static boolean isDemo() {
		return ViewerController.isRestricted();
	}

	/**
	 * @return a new document with no pages.
	 */
	public static PdfDocumentReader createBlankDocument() throws PDFException {
		return new PdfDocumentReader();
	}

	/**
	 * Opens the document; when it is encrypted, the password is asked over the parent.
	 */
	public static PdfDocumentReader openDocument(DocumentSource source, final Component parent) throws PDFException {
		return ViewerController.openDocument(source, new IPassword() {
			@Override
			public String[] getPasswords() {
				JPasswordField field = new JPasswordField(20);
				int result = JOptionPane.showConfirmDialog(parent, field, Localizer.bundle.getString("Password"), //$NON-NLS-1$
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				return result == JOptionPane.OK_OPTION ? new String[] { new String(field.getPassword()) } : new String[0];
			}
		});
	}

	public static PdfDocumentReader openDocument(String path, IPassword password) throws PDFException {
		return ViewerController.openDocumentFromPath(path, password);
	}
}
