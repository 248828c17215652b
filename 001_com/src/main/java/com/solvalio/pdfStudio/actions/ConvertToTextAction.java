/*
 * Extracts the document's text through DocumentActions.exportText as a batch step with no
 * configuration dialog. If a PDFPermissionException occurs, it is reported, handed to the shared
 * error-info component when one exists, and the step returns false.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Window;

public class ConvertToTextAction extends Action2 {
	private static final String label = LabelBundle.PropertyStrings.getString("ExtractText");
	private static final BaseIcon icon = new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.TEXT);

	@Override
	public boolean hasDialog() {
		return false;
	}

	@Override
	public String getActionType() {
		return "ConvertToText";
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// hasDialog is false, so this returns 0 without showing anything.
		return 0;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		try {
			controller.exportText();
			return true;
		} catch (PDFPermissionException e) {
			controller.reportError(null, e);
			ErrorInfo errorDlg = ComponentUtils.getErrorInfo(controller.getAppSettings());
			// getErrorInfo can return null, so the error is recorded only when a component exists.
			if (errorDlg != null) {
				errorDlg.setError(e);
			}
			return false;
		}
	}

	@Override
	public boolean isModifying() {
		return false;
	}
}
