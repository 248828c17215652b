package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.actions.Action;

/**
 * Runs the document actions (link and bookmark actions, named actions) a viewer window hands on
 * before its own handling.
 */
public interface ActionDelegate {
	/**
	 * @return true when the action was run here, false to leave it to the viewer
	 */
	public boolean executeAction(Action action);
}
