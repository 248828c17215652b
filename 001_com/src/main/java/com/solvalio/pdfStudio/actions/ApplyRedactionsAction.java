/*
 * Applies every redaction mark in the viewed document as a batch step, showing a progress dialog
 * while it works. It has no settings dialog, does not change isModifying, and may not be repeated.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.redaction.RedactionApplier;
import com.solvalio.viewer.StudioViewer;

import java.awt.Window;

public class ApplyRedactionsAction extends Action2 {
	private static final String applyTitle = Messages.bundle.getString("ApplyAllRedactions");
	private static final BaseIcon icon = new ChecklistIcon(CursorIcons.scaleByDpi(16), true);

	public ApplyRedactionsAction() {
	}

	@Override
	public String getActionType() {
		return "ApplyRedactions";
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public String getTitle() {
		return applyTitle;
	}

	@Override
	public boolean hasDialog() {
		return false;
	}

	@Override
	public int showDialog(Window owner, ActionSequence sequence) {
		// No dialog exists, so 0 is returned without showing anything.
		return 0;
	}

	@Override
	public boolean execute(DocumentActions frame, NotesViewer viewer) {
		// The progress dialog is created before the try block so the finally block can always
		// dispose it.
		ProgressDialog pw = ProgressDialog.create(frame.getAppSettings(), Messages.bundle.getString("ApplyAllRedactions"), true);
		try {
			// The viewer flag is FALSE only while redactions are applied; the finally block resets
			// it to null whether apply succeeds or throws.
			ComponentUtils.setViewerFlag(viewer, Boolean.FALSE);
			// The viewer must also implement StudioViewer, or this cast throws
			// ClassCastException before anything is applied.
			RedactionApplier.apply((StudioViewer) viewer, pw);
		} catch (PDFException e) {
			// Logs the error under the source's name, or "ApplyRedactions" when there is no
			// source, then reports it and attaches it to the ErrorInfo if one exists. The step
			// still returns true, and any exception other than PDFException passes through after
			// the finally block.
			AppLog.logError(e, viewer.getDocument().getPDFSource() != null ? viewer.getDocument().getPDFSource().getName() : "ApplyRedactions"); //$NON-NLS-1$
			frame.reportError(Messages.bundle.getString("ApplyAllRedactions"), e); //$NON-NLS-1$
			ErrorInfo ei = ComponentUtils.getErrorInfo(frame.getAppSettings());
			if (ei != null) {
				ei.setError(e);
			}

			return true;
		} finally {
			pw.dispose();
			ComponentUtils.setViewerFlag(viewer, null);
		}
		return true;
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public boolean allowsRepeat() {
		return false;
	}
}
