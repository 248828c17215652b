package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.dialogs.ActionDelegate;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * The editor window's action delegate: named actions that stand for a window command (open,
 * close, find, zoom ...) run that command on the viewer, as its toolbar buttons do.
 */
public class StudioActionDelegate implements ActionDelegate {
	/** Named action (lower case) to the viewer's command. */
	private static final Map<String, String> commands = new HashMap<String, String>();

	static {
		commands.put("open", "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("close", "Close"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("find", "Find"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("zoomin", "ZoomIn"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("zoomout", "ZoomOut"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("fitpage", "FitToPage"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("fitwidth", "FitToWidth"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("fitheight", "FitToHeight"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("actualsize", "ActualSize"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("goback", "PreviousView"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("goforward", "NextView"); //$NON-NLS-1$ //$NON-NLS-2$
		commands.put("gotopage", "GoToPage"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final Viewer viewer;

	public StudioActionDelegate(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean executeAction(Action action) {
		if (action instanceof NamedAction && ((NamedAction) action).getName() != null) {
			String command = commands.get(((NamedAction) action).getName().toLowerCase());
			if (command != null) {
				viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
				return true;
			}
		}
		return false;
	}
}
