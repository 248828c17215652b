/*
 * Declares callbacks that show a dialog over a frame, over a frame for a given viewer document, or
 * over another dialog.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.dialogs.DocumentDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Dialog;
import java.awt.Frame;

public interface DialogHandler {
	public void showFrameDialog(Frame parent, BaseDialog dialog);

	public void showFrameDocumentDialog(Frame parent, Viewer parentDoc,
			DocumentDialog dialog);

	public void showDialogOwner(Dialog parent, BaseDialog dialog);
}
