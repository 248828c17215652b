/*
 * Defines the page-rotation step of an action sequence. It keeps one PageSelection that the user
 * edits through the page range dialog, that is stored as a single XML child of the action
 * dictionary and read back from it, and that is passed to DocumentActions when the step runs.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.icons.RotateIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.PageRangeDialog;
import com.solvalio.pdfStudio.util.PageSelection;

import java.awt.Window;

public class RotatePageAction extends Action2 {
	private static final String TITLE = Messages.bundle.getString("RotatePage"); //$NON-NLS-1$
	private static final BaseIcon icon = new RotateIcon(CursorIcons.scaleByDpi(16), false);

	private PageSelection settings;

	public RotatePageAction() {
		// Starts from fixed default selection values with no document attached.
		settings = new PageSelection(null, 90, "PageAll", "1-0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getActionType() {
		return "RotatePage"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window owner, ActionSequence ctx) {

		// The dialog edits a copy based on the current settings and returns null on cancel. In
		// that case the old settings are kept.
		PageSelection newSettings = PageRangeDialog.showPageRangeDialog(owner, getDocument(), settings, true);
		if (newSettings != null) {
			settings = newSettings;
			return BaseDialog.RESULT_OK;
		}

		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);

		// Load settings

		if (dict.getChildren().size() == 1)
			settings.readFromXml(dict.getChild(0));
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();

		// Add the current settings

		dict.addChild(settings.toXml());

		return dict;
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		// Passes the prompt flag through so the rotation can ask the user before applying the
		// selection.
		return DocumentActions.rotatePages(docActions, viewer, settings, isPromptUser());
	}

	@Override
	public boolean isModifying() {
		return false;
	}
}
