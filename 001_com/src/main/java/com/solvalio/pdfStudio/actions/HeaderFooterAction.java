/*
 * Adds headers and footers as a sequence step, using HeaderFooterEditor to configure stored
 * settings while the sequence is edited and, when prompting or unconfigured, to collect them at
 * run time. The chosen item is stamped onto the document through DocumentActions.applyStamp with a
 * progress dialog. Presets from any run-time editor are passed back to
 * DocumentActions.applyHeaders. The inherited settings and profileChoice fields are shared by both
 * paths.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.common.DocumentChecks;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.HeaderFooterEditor;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;

public class HeaderFooterAction extends ProfiledAction {

	private static final String TITLE = LabelBundle.lookup.getString("HeaderFooter");

	private static final BaseIcon icon = new ToolbarIcon(16, ToolbarIcon.headFootIcon);
	
	@Override
	public String getActionType() {
		return TYPE_HEADER_FOOTER;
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
	public int showDialog(Window parent, ActionSequence actions) {
		// Built without a document or application frame; the sequence editor's ribbon settings
		// supply the presets, and parent must be a Dialog because of the cast.
		HeaderFooterEditor dlg = new HeaderFooterEditor(null,
				actions.getRibbon(),
				null,
				profileChoice,
				actions.getRibbon().settings().getHeaderFooters(),
				(Dialog)parent);
		if (settings != null) {
			dlg.loadValues(settings);
		}
		// Settings and the selected profile change only when the editor reports result 2; any
		// other result leaves both untouched and returns RESULT_CANCEL.
		if (dlg.getResult() == 2) {
			settings = dlg.getEditedItem();
			profileChoice = dlg.getProfileCombo().getSelectedItem();
			return BaseDialog.RESULT_OK;
		} else {
			return BaseDialog.RESULT_CANCEL;
		}
	}
	
	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		// single-element holders carry results out of the EDT lambdas
		EditableItem[] headerFooterHolder = new EditableItem[1];
		HeaderFooterEditor[] headerFooterEditor = new HeaderFooterEditor[1];
		boolean[] isValid = new boolean[1];
		
		// The editor is shown when prompting is on or no settings exist yet, so an unconfigured
		// step always asks.
		if (isPromptUser() || settings == null) {
			runOnEdt(() -> {
				// A wait cursor is set on both the application pane and the viewer while the
				// editor is built; afterwards the viewer gets its saved cursor back and the
				// application pane gets the default one.
				Cursor	oldCursor = viewer.getRootPane().getContentPane().getCursor();
				docActions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				viewer.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				headerFooterEditor[0] = new HeaderFooterEditor(docActions.getAppSettings(),
						docActions.getSettingsStore(),
						(PdfDocumentReader)viewer.getDocument(),
						profileChoice,
						docActions.getDocumentOptions().getHeaderFooters(), 
						null);
				headerFooterEditor[0].getForm().getCancelButton().setText(Localizer.bundle.getString("Cancel"));
				if (settings != null) {
					headerFooterEditor[0].loadValues(settings);
				}
				docActions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				viewer.getRootPane().getContentPane().setCursor(oldCursor);
				// Only result 1 captures the output, and it counts as valid only if
				// DocumentChecks.checkCanModify allows changing the document.
				if (headerFooterEditor[0].getResult() == 1) {
					headerFooterHolder[0] = headerFooterEditor[0].getOutput();
					if (DocumentChecks.checkCanModify(viewer.getDocument(), docActions.getAppSettings())) {
						isValid[0] = true;
					}
				} 
			});
		} else {
			// Without prompting, the stored settings are used directly after the same modify check
			// on the Swing thread.
			headerFooterHolder[0] = (EditableItem) settings;
			runOnEdt(() -> {
				if (DocumentChecks.checkCanModify(viewer.getDocument(), docActions.getAppSettings())) {
					isValid[0] = true;
				}
			});
		}

		// Stamping happens after runOnEdt has returned and needs both an item and a passed check.
		if (headerFooterHolder[0] != null && isValid[0]) {
			DocumentActions.applyStamp(docActions, headerFooterHolder[0], ProgressDialog.create(docActions.getAppSettings(), ((DocumentOutput) headerFooterHolder[0]).getTitle(), true));
		}

		// Presets from the editor go to applyHeaders whenever an editor was created, even if the
		// user cancelled.
		if ( headerFooterEditor[0] != null )
			runOnEdt(() -> DocumentActions.applyHeaders(docActions, headerFooterEditor[0].getPresets()));

		if ( headerFooterHolder[0] != null && isValid[0] )
			return true;
		return false;
	}
	
	@Override
	public ProfileItem createSettings() {
		// Supplies a fresh HeaderFooterItem when default settings are needed.
		return new HeaderFooterItem(null, false, "Inches");
	}
}
