/*
 * Places a rubber stamp as a batch step by clicking a stamp button on the ribbon. showDialog lets
 * the user pick a stamp in a StampManagerDialog and keeps it in rubberStamp. execute temporarily
 * makes that stamp the default, finds and clicks a stamp button, then puts the previous default
 * back. The chosen stamp is saved as the first child of the action's settings and read back from
 * there.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.UserIcon;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StampManagerDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampFactory;
import com.solvalio.notes.NotesViewer;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;

public class AddStampAction extends Action2 {
	private static final String addStampTitle = LabelBundle.lookup.getString("AddStamp");
	private static final BaseIcon icon = new UserIcon(CursorIcons.scaleByDpi(16));

	/**
	 * Null until the user picks a stamp or one is loaded; while null, execute leaves the default
	 * stamp alone.
	 */
	private StampAppearance rubberStamp;

	public AddStampAction() {
	}

	@Override
	public String getActionType() {
		return "AddStamp";
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public String getTitle() {
		return addStampTitle;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window owner, ActionSequence sequence) {
		// Only a DocumentActions session for the owner window can host the dialog; without one the
		// method returns CANCEL and shows nothing.
		DocumentActions frame = (DocumentActions) sequence.getRibbon().findSessionForWindow(owner);
		if (frame != null) {
			StampManagerDialog stampDlg = new StampManagerDialog(frame) {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					super.valueChanged(e);

					// OK is only enabled while a stamp is selected
					okButton.getButton().setEnabled(selectedItem instanceof StampAppearance);
				}
			};
			stampDlg.getOkButton().getButton().setText(AnnotationStrings.bundle.getString("OK")); //$NON-NLS-1$

			// The dialog is given the current stamp; a null result leaves rubberStamp unchanged
			// and yields CANCEL. The ribbon is refreshed in both cases.
			StampAppearance ics = stampDlg.chooseStamp(rubberStamp);
			sequence.getRibbon().refresh();

			if (ics != null) {
				rubberStamp = ics;
				return BaseDialog.OK;
			}
		}

		return BaseDialog.CANCEL;
	}

	@Override
	public boolean execute(DocumentActions frame, NotesViewer viewer) {
		// Change the default stamp as necessary
		StampAppearance defaultStamp = null;
		// The old default is saved only when a stamp was chosen, so defaultStamp stays null
		// otherwise and the restore step at the end is skipped.
		if (rubberStamp != null) {
			defaultStamp = frame.getSettingsStore().settings().getDefaultStamp();
			frame.getSettingsStore().settings().setDefaultStamp(rubberStamp);

			if (frame.getMenuLayout() != null) {
				frame.getMenuLayout().onStampChanged(rubberStamp);
			}
		}

		// Search example: for a list of [label, A(task Home), B(task Comment)], B wins when
		// Comment is the selected task, while A is used when View is selected. Non-button entries
		// are ignored.
		Vector<JComponent> stamps = (Vector<JComponent>) frame.getMenuLayout().getRibbonModel().getComponentLists().get("Stamp"); //$NON-NLS-1$
		JCommandButton firstStamp = null;
		if (stamps != null) {
			for (JComponent c : stamps) {
				if (!(c instanceof JCommandButton)) {
					continue;
				}

				// Use the stamp button on the current task
				if (ColorUtil.isEqual(ColorUtil.asString(c.getClientProperty("Task")), //$NON-NLS-1$
						frame.getAppSettings().getRibbon().getSelectedTask().getTitle())) {
					firstStamp = (JCommandButton) c;
					break;
				}

				// Otherwise fall back to the first stamp button
				if (firstStamp == null) {
					firstStamp = (JCommandButton) c;
				}
			}
		}

		// Without a chosen stamp or a ribbon button there is nothing to click; answer 0 is the
		// Preferences option, which opens the settings, and the step reports false either way.
		if (rubberStamp == null && firstStamp == null) {
			int response = MessageDialog.showCustomOptions(frame.getAppSettings(), LabelBundle.lookup.getString("ToolNotOnRibbon"), new String[] { LabelBundle.lookup.getString("Preferences"), AnnotationStrings.bundle.getString("Cancel") }); //$NON-NLS-1$ //$NON-NLS-2$
			if (response == 0) {
				frame.getSettingsStore().attachFrame(frame.getAppSettings());
			}
			return false;
		}

		// The ribbon is switched to the found button's task before clicking; with no button, the
		// stamps toggle from the ribbon model is clicked instead.
		if (firstStamp != null) {
			frame.getAppSettings().getRibbon().setSelectedTask((RibbonTask) frame.getMenuLayout().getRibbonModel().getTasksByTitle().get(firstStamp.getClientProperty("Task"))); //$NON-NLS-1$
		} else {
			firstStamp = frame.getMenuLayout().getRibbonModel().getStampsToggle();
		}

		// The chosen stamp (possibly null) is attached to the button right before the click.
		firstStamp.putClientProperty("RubberStampList", rubberStamp); //$NON-NLS-1$
		firstStamp.doActionClick();

		// Restore default stamp
		if (defaultStamp != null) {
			// Puts the previous default back on the button, in the settings and in the menu
			// layout, undoing the setup from the start of execute.
			firstStamp.putClientProperty("RubberStampList", defaultStamp); //$NON-NLS-1$
			frame.getSettingsStore().settings().setDefaultStamp(defaultStamp);

			if (frame.getMenuLayout() != null) {
				frame.getMenuLayout().onStampChanged(defaultStamp);
			}
		}
		return true;
	}

	@Override
	public boolean isModifying() {
		return true;
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings ret = super.toDictionary();
		if (rubberStamp != null) {
			ret.addChild(rubberStamp.toSettings());
		}
		return ret;
	}

	@Override
	public void loadFromDictionary(ActionSettings ret) {
		super.loadFromDictionary(ret);
		// Only the first child is read, matching toDictionary, which adds at most one child.
		if (ret.getChildren().size() > 0) {
			ActionSettings stampDict = ret.getChild(0);
			if (stampDict != null) {
				rubberStamp = StampFactory.fromNode(stampDict);
			}
		}
	}

}
