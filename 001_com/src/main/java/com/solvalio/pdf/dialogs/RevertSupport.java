package com.solvalio.pdf.dialogs;

import javax.swing.JComponent;

/**
 * The marker a document viewer keeps (as a client property under propertyKey) while its document
 * is to be reverted or reloaded from its saved file: a discard prompt then offers Revert instead of
 * Save.
 */
public class RevertSupport {

	public static final String propertyKey = "RevertSupport.state";

	/**
	 * The state recorded for the viewer: its current page number at the time of the revert.
	 */
	public static Object getState(JComponent viewer) {
		if (viewer instanceof com.solvalio.viewer.toolbar.Viewer) {
			return Integer.valueOf(((com.solvalio.viewer.toolbar.Viewer) viewer).getCurrentPage());
		}
		return Boolean.TRUE;
	}
}
