/*
 * Resizes the document's pages through DocumentActions.resizePages as a batch step, passing the
 * app settings and the viewer. The action has no dialog of its own, and its type string is
 * "ResizePage".
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;

import java.awt.Window;

public class ResizePagesAction extends Action2 {

	private static final String label = LabelBundle.PropertyStrings.getString("ResizePages");
	private static final BaseIcon icon = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.resizeIcon);

	@Override
	public String getActionType() {
		return "ResizePage";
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
	public boolean hasDialog() {
		return false;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// hasDialog is false, so this just reports RESULT_CANCEL without showing anything.
		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		return DocumentActions.resizePages(controller.getAppSettings(), viewer);
	}

	@Override
	public boolean isModifying() {
		return false;
	}
}
