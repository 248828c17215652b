package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.editor.DocumentLock;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.panel.DialogResult;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;

/**
 * Checks, before a command changes the viewer's document, that no long command (such as signing)
 * holds the document's lock: CANCEL, after telling the user, while it is locked.
 */
public class DocumentLockCheck {
	private final Component parent;
	private final Viewer viewer;

	public DocumentLockCheck(Component parent, Viewer viewer) {
		this.parent = parent;
		this.viewer = viewer;
	}

	public DialogResult check() {
		PdfDocumentReader doc = viewer.getDocument();
		if (doc != null && DocumentLock.forDocument(doc).isLocked()) {
			MessageDialog.showMessage(parent, "The document is in use by another command. Try again when it has finished."); //$NON-NLS-1$
			return DialogResult.CANCEL;
		}
		return DialogResult.OK;
	}
}
