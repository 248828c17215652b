/*
 * Turns on redaction marking as a batch step by clicking a redaction button on the ribbon. It has
 * no dialog and stores no settings of its own.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JComponent;

public class RedactAction extends Action2 {
	private static final String markTitle = Messages.bundle.getString("MarkForRedaction");
	private static final BaseIcon icon = new ChecklistIcon(CursorIcons.scaleByDpi(16));

	public RedactAction() {
	}

	@Override
	public String getActionType() {
		return "Redact";
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public String getTitle() {
		return markTitle;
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
		// A button whose "Task" property matches the selected task's title wins at once; otherwise
		// the first button in list order is used. For example, with [A(Home), B(Protect)] and
		// Protect selected, B is clicked, and with View selected, A is clicked.
		Vector<JComponent> notes = (Vector<JComponent>) frame.getMenuLayout().getRibbonModel().getComponentLists().get("Redaction"); //$NON-NLS-1$
		JCommandButton firstNote = null;
		if (notes != null) {
			for (JComponent c : notes) {
				if (!(c instanceof JCommandButton)) {
					continue;
				}

				// Use the redaction button on the current task
				if (ColorUtil.isEqual(ColorUtil.asString(c.getClientProperty("Task")), //$NON-NLS-1$
						frame.getAppSettings().getRibbon().getSelectedTask().getTitle())) {
					firstNote = (JCommandButton) c;
					break;
				}

				// Otherwise fall back to the first redaction button
				if (firstNote == null) {
					firstNote = (JCommandButton) c;
				}
			}
		}

		// The ribbon is switched to the button's task before the click; with no button in the
		// list, the redact toggle from the ribbon model is used.
		if (firstNote != null) {
			frame.getAppSettings().getRibbon()
					.setSelectedTask((RibbonTask) frame.getMenuLayout().getRibbonModel().getTasksByTitle().get(firstNote.getClientProperty("Task"))); //$NON-NLS-1$
		} else {
			firstNote = frame.getMenuLayout().getRibbonModel().getRedactToggle();
		}

		// Simulates a press on the chosen button; the step reports true whenever it gets this far.
		firstNote.doActionClick();
		return true;
	}

	@Override
	public boolean isModifying() {
		return true;
	}
}
