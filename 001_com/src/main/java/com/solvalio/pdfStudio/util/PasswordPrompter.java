/*
 * Prompts for the permissions password until the document's security handler accepts one or the
 * prompt returns null.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Window;

public class PasswordPrompter {

	public static String requestPermissionsPassword(Window mainFrame, PdfDocumentReader doc) {
		String ownerPass = ""; //$NON-NLS-1$
		// The loop ends only when the prompt returns null. A password the handler accepts returns
		// at once, while a rejected one shows an error and asks again. An empty entry is tried
		// like any other.
		while (ownerPass != null) {
			ownerPass = MessageDialog.promptSecretInput(mainFrame,
					LabelBundle.lookup.getString("Entercurrentpermpassword") + ":", true); //$NON-NLS-1$ //$NON-NLS-2$
			
			if (ownerPass != null) {
				try {
					RegistrationResult.forDocument(doc).getSecurityHandler().authenticate(ownerPass);
					return ownerPass;
				} catch (PDFException e1) {
					MessageDialog.showErrorWithException(mainFrame, Localizer.AnnotationStrings.getString("PermissionsPassword"),  //$NON-NLS-1$
							e1.getMessage(), e1);
				}
			}
		}

		return null;
	}
}
