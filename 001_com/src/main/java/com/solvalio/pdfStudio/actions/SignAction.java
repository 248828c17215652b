/*
 * Starts signing by clicking a ribbon sign button rather than signing itself. execute looks up the
 * components registered under "SignDocument" and prefers a command button whose "Task" client
 * property equals the selected task's title. Failing that it takes the first command button, then
 * switches the ribbon to that button's task. When the list yields no button, it falls back to the
 * model's own sign button.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class SignAction extends Action2 {

	private static final String title = Messages.getString("SignDocument");
	private static final BaseIcon icon = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.signIcon);
	
	@Override
	public String getActionType() {
		return "Sign"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public boolean hasDialog(){
		return false;
	}

	@Override
	public int showDialog(Window parent, ActionSequence w){
		return JOptionPane.OK_OPTION;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v){
		// Find a sign button, preferably one in the selected task, and activate it
		@SuppressWarnings("unchecked")
		Vector<JComponent> uics = (Vector<JComponent>) da.getMenuLayout().getRibbonModel().getComponentLists().get("SignDocument");
		JCommandButton btnSignFirst = null;
		if (uics != null) {
			// The loop stops at the first button belonging to the selected task. Until then it
			// keeps only the first command button seen, so list order decides the fallback.
			for (JComponent uic : uics) {
				if (uic instanceof JCommandButton) {
					if (ColorUtil.isEqual(ColorUtil.asString(uic.getClientProperty("Task")), da.getAppSettings().getRibbon().getSelectedTask().getTitle())) {
						btnSignFirst = (JCommandButton)uic;
						break;
					} else if (btnSignFirst == null) {
						btnSignFirst = (JCommandButton)uic;
					}
				}
			}
		}

		if (btnSignFirst != null) {
			da.getAppSettings().getRibbon().setSelectedTask((RibbonTask) da.getMenuLayout().getRibbonModel().getTasksByTitle().get(btnSignFirst.getClientProperty("Task")));
		} else {
			// With no registered button found, the ribbon's selected task is left as it is.
			btnSignFirst = da.getMenuLayout().getRibbonModel().getSignButton();
		}
		
		// The step reports success once the click is issued, whatever the click then does.
		btnSignFirst.doActionClick();
		return true;
		
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return true;
	}

}
