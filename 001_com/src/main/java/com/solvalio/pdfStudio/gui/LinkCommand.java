package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Batch Secure: encrypts each PDF file the user picks with 128-bit AES. The password the user
 * gives opens the files and grants every permission.
 */
public class LinkCommand extends BatchDocumentTask {
	/** The encryption code of 128-bit AES (0 is 128-bit RC4, 2 40-bit RC4, 3 and 4 256-bit AES). */
	private static final int AES_128 = 1;
	private String password;

	public void execute(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("Encryption"); //$NON-NLS-1$
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		JPasswordField field = new JPasswordField(20);
		if (JOptionPane.showConfirmDialog(parent, field, title + " - " + Localizer.bundle.getString("Password"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		password = new String(field.getPassword());
		return password.length() > 0;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		doc.setSecurity(password, password, new Permissions(), null, AES_128);
	}
}
