package com.solvalio.pdf.forms;

/**
 * The on-screen component of a combo box widget.
 */
public interface ActionPanel {

	/**
	 * Shows the field's current items and selection again.
	 */
	public void refresh();
}
